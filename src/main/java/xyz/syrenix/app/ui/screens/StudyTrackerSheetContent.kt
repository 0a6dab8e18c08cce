/*
 * Builds the bottom-sheet body for one study-tracker day. Sections run top to bottom: a header
 * with day number, date, title and a status chip; a numbered chapter list, or a placeholder when
 * the list is empty; two side-by-side cards for syllabus and mock-test state; and up to two inline
 * video rows. The header, chapters and cards are drawn only from the fields of `dayDetail`. The
 * video rows also read the shared download, progress, watch and loading holders, and their
 * callbacks hand those holders to `playTrackerVideo`, `downloadTrackerVideo` and
 * `showPercentSnackbar`.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerTaskDto
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.data.video.VideoWatchState
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo

/**
 * Renders the detail of one tracker day. The MutableState arguments are holders shared with the
 * caller. Play and exam both set selectedCycleDayTask to null before acting, while download leaves
 * it set, and all three pass dayDetail.id as the task id where they take one.
 */
@Composable
internal fun StudyTrackerSheetContent(
    dayDetail: TrackerTaskDto,
    prefs: UserPrefsState,
    downloadedVideoIds: State<Set<Int>>,
    isOnline: Boolean,
    scope: CoroutineScope,
    api: T20ApiService,
    encryptedStore: EncryptedVideoStore,
    downloadProgressMap: State<Map<Int, Int>>,
    videoWatchMap: State<Map<Int, VideoWatchState>>,
    loadingVideoId: MutableState<Int?>,
    selectedCycleDayTask: MutableState<TrackerTaskDto?>,
    activeVideo: MutableState<ActiveProtectedVideo?>,
    snackbarHostState: SnackbarHostState,
    activeVideoExam: MutableState<VideoExamLaunchTarget?>
) {
    // `navigationBarsPadding` keeps the last section above the system navigation bar.
    // `spacedBy(12.dp)` puts one fixed gap between each pair of sections, so the trailing `Spacer`
    // adds 8dp on top of that gap.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // With `SpaceBetween`, the weighted text column on the left gets whatever width the status
        // chip leaves. A long title therefore wraps instead of pushing the chip off the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Because of `weight(1f)`, this column is measured after the chip, which keeps the
            // chip at its natural width.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "🗓️ দিন ${dayDetail.cycleDay} — ${dayDetail.scheduledDate}",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium
                )
                // `ifBlank` also treats whitespace-only titles as missing. The fallback label
                // depends only on `isRevision`: a title of "  " with `isRevision` true shows the
                // revision-day label, and with it false shows the regular-study label.
                Text(
                    dayDetail.title.ifBlank { if (dayDetail.isRevision) "রিভিশন ডে" else "নিয়মিত স্টাডি" },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Matching is exact and case-sensitive. "achieved" and "backlog_cleared" share one
            // completed label, and "missed" and "backlog_pending" share one backlog label. Every
            // other string, including "Today", lands in the upcoming branch.
            val statusText = when (dayDetail.status) {
                "achieved" -> "✅ সম্পন্ন"
                "backlog_cleared" -> "✅ সম্পন্ন"
                "frozen" -> "❄️ ফ্রিজ"
                "missed", "backlog_pending" -> "⚠️ বাকি/ব্যাকলগ"
                "today" -> "📍 আজ"
                else -> "⏳ আসন্ন"
            }
            // The chip uses indigo at 14% alpha behind full-strength indigo text, so every status
            // gets the same colours and only the emoji and wording change.
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = T20Indigo.copy(alpha = 0.14f)
            ) {
                Text(
                    statusText,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.ExtraBold,
                    color = T20Indigo
                )
            }
        }

        Text("📚 এই দিনের নির্ধারিত পড়া ও অধ্যায়:", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        // The placeholder depends only on the chapter list being empty, not on `status`. A day
        // marked "today" with no chapters still shows the freeze/holiday note.
        if (dayDetail.chapters.isEmpty()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            ) {
                Text(
                    "এই দিনের জন্য কোনো পাঠ নির্ধারিত নেই (ফ্রিজ/ছুটির দিন)।",
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // `index` is zero-based and is shown as `index + 1`, so the first chapter is
                // labelled 1 and a list of three reads 1, 2, 3 in list order.
                dayDetail.chapters.forEachIndexed { index, chapter ->
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
                    ) {
                        Row(
                            modifier = Modifier.padding(10.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The fixed 22dp circle keeps the badge the same size for single-digit
                            // indices. A two-digit number is still drawn inside the same 22dp box.
                            Box(
                                modifier = Modifier
                                    .size(22.dp)
                                    .background(T20Indigo.copy(alpha = 0.15f), CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("${index + 1}", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelSmall, color = T20Indigo)
                            }
                            // The weighted column fills the space right of the badge, so long
                            // chapter names wrap under each other, not under the badge.
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                Text(
                                    "${chapter.subject} (অধ্যায় ${chapter.chapterNo}): ${chapter.name}",
                                    fontWeight = FontWeight.ExtraBold,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // The subtopics line is skipped only when `subtopics` is null. An
                                // empty string still renders the label with nothing after it.
                                chapter.subtopics?.let {
                                    Text("সাব-টপিকস: $it", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                    }
                }
            }
        }

        // `Alignment.Top` lines the two cards up by their top edges when one wraps to more lines
        // than the other.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both cards use `weight(1f)`, so they split the row width evenly whatever their text
            // length.
            Surface(
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                color = (if (dayDetail.syllabusCompleted) T20Emerald else T20Amber).copy(alpha = 0.12f)
            ) {
                Row(
                    modifier = Modifier.padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(if (dayDetail.syllabusCompleted) "✅" else "⏳", fontSize = 20.sp)
                    Column {
                        Text("সিলেবাস:", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelSmall)
                        Text(
                            if (dayDetail.syllabusCompleted) "সম্পন্ন" else "বাকি আছে",
                            fontWeight = FontWeight.Black,
                            color = if (dayDetail.syllabusCompleted) T20Emerald else T20Amber,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            // The same pattern is keyed on `mockTestPassed`, with indigo instead of amber for the
            // not-passed state.
            Surface(
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                color = (if (dayDetail.mockTestPassed) T20Emerald else T20Indigo).copy(alpha = 0.12f)
            ) {
                Row(
                    modifier = Modifier.padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(if (dayDetail.mockTestPassed) "✅" else "📝", fontSize = 20.sp)
                    Column {
                        Text("সর্বশেষ মক টেস্ট:", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelSmall)
                        // The score is shown only when `mockTestPassed` is true. If it is passed
                        // but `mockTestScoreText` is null, the card reads "0%". If it is not
                        // passed, any score present is ignored.
                        Text(
                            if (dayDetail.mockTestPassed) "${dayDetail.mockTestScoreText ?: 0}%" else "সম্পন্ন হয়নি",
                            fontWeight = FontWeight.Black,
                            color = if (dayDetail.mockTestPassed) T20Emerald else T20Indigo,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }

        // When `relatedVideos` is empty, both the section header and the rows are left out, so no
        // empty heading appears.
        if (dayDetail.relatedVideos.isNotEmpty()) {
            Text("🎬 এই দিনের ভিডিও ক্লাস:", color = T20Indigo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
            // `take(2)` caps the section at two rows in list order: five videos show the first
            // two, one video shows just one. `isDownloaded` comes from set membership. Progress
            // and watch state are null for ids missing from their maps, and `isLoading` is true
            // only for the row whose id equals `loadingVideoId`, so a null id matches none.
            // Download passes `encryptedStore` but no `prefs` or task id. The exam target joins
            // the video's id, title, subject and chapter with the day's id. A locked tap forwards
            // `pct` unchanged.
            dayDetail.relatedVideos.take(2).forEach { vid ->
                TrackerInlineVideoRow(
                    video = vid,
                    isDownloaded = downloadedVideoIds.value.contains(vid.id),
                    downloadProgress = downloadProgressMap.value[vid.id],
                    watchState = videoWatchMap.value[vid.id],
                    isLoading = loadingVideoId.value == vid.id,
                    onPlayVideo = {
                        selectedCycleDayTask.value = null
                        playTrackerVideo(
                            prefs = prefs,
                            isOnline = isOnline,
                            scope = scope,
                            downloadedVideoIds = downloadedVideoIds,
                            activeVideo = activeVideo,
                            snackbarHostState = snackbarHostState,
                            api = api,
                            loadingVideoId = loadingVideoId,
                            video = vid,
                            taskId = dayDetail.id
                        )
                    },
                    onDownloadVideo = {
                        downloadTrackerVideo(
                            isOnline = isOnline,
                            scope = scope,
                            snackbarHostState = snackbarHostState,
                            api = api,
                            encryptedStore = encryptedStore,
                            video = vid
                        )
                    },
                    onStartVideoExam = {
                        selectedCycleDayTask.value = null
                        activeVideoExam.value = VideoExamLaunchTarget(
                            videoId = vid.id,
                            title = vid.title,
                            subjectId = vid.subjectId,
                            chapterId = vid.chapterId,
                            studyTaskId = dayDetail.id
                        )
                    },
                    onLockedVideoExamTap = { pct ->
                        scope.launch {
                            // Every locked-exam tap launches its own coroutine in scope, and
                            // nothing here cancels an earlier one, so several can be in flight for
                            // rapid taps.
                            showPercentSnackbar(snackbarHostState, pct)
                        }
                    }
                )
            }
        }

        // This adds 8dp of bottom breathing room below the last section, on top of the column's
        // 12dp spacing.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
