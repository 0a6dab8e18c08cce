/*
 * Renders the detail sheet for one tracker schedule day: a header with cycle day, date, title and
 * a status badge, the day's chapter list, syllabus and mock-test status cards, and up to two
 * related video rows. The class is built once with the day's DTO plus shared Compose state holders
 * and services, and invoking it reads those states' values, so video rows recompose when download,
 * progress, watch or loading state changes. Video actions write back into the caller's
 * MutableStates: play and exam first set selectedCycleDayTask to null, then hand off to
 * playTrackerVideo or set activeVideoExam, while downloads go to downloadTrackerVideo and
 * snackbars are launched on the given scope.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
 * Holds no state of its own; the State parameters are read and the MutableState parameters are
 * written by the video callbacks, so the caller owns every value shown or changed here.
 */
internal class StudyTrackerBottomSheetContent(
    private val dayDetail: TrackerTaskDto,
    private val prefs: UserPrefsState,
    private val downloadedVideoIds: State<Set<Int>>,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val api: T20ApiService,
    private val encryptedStore: EncryptedVideoStore,
    private val downloadProgressMap: State<Map<Int, Int>>,
    private val videoWatchMap: State<Map<Int, VideoWatchState>>,
    private val loadingVideoId: MutableState<Int?>,
    private val selectedCycleDayTask: MutableState<TrackerTaskDto?>,
    private val activeVideo: MutableState<TrackerActiveVideo?>,
    private val snackbarHostState: SnackbarHostState,
    private val activeVideoExam: MutableState<VideoExamLaunchTarget?>,
) {
    /**
     * As an operator invoke, an instance can be called like a composable function, e.g.
     * content(this) inside a sheet's column.
     */
    @Composable
    operator fun invoke(
        sheetScope: ColumnScope,
    ) {
        // navigationBarsPadding keeps the last rows above the system navigation bar when the sheet
        // reaches the bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Header
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the title column take all width left after the badge, so long
                // titles wrap instead of pushing the badge off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text("🗓️ দিন ${dayDetail.cycleDay} — ${dayDetail.scheduledDate}", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                    // ifBlank also catches whitespace-only titles; for example a title of "" with
                    // isRevision true shows the revision label, and with isRevision false shows
                    // the regular-study label.
                    Text(
                        text = dayDetail.title.ifBlank { if (dayDetail.isRevision) "রিভিশন ডে" else "নি\u09dfমিত স্টাডি" },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // achieved and backlog_cleared share one completed label, and missed and
                // backlog_pending share one backlog label; any other status string, including
                // values not listed here, falls through to the upcoming label.
                val statusBadge = when (dayDetail.status) {
                    "achieved" -> "✅ সম্পন্ন"
                    "backlog_cleared" -> "✅ সম্পন্ন"
                    "missed", "backlog_pending" -> "⚠️ বাকি/ব্যাকলগ"
                    "frozen" -> "❄️ ফ্রিজ"
                    "today" -> "📍 আজ"
                    else -> "⏳ আসন্ন"
                }
                Surface(
                    color = T20Indigo.copy(alpha = 0.14f),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Text(
                        statusBadge,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.labelMedium,
                        color = T20Indigo
                    )
                }
            }

            Text("📚 এই দিনের নির্ধারিত প\u09dcা ও অধ্যা\u09df:", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
            // An empty chapter list shows a single placeholder card instead of an empty column.
            if (dayDetail.chapters.isEmpty()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("এই দিনের জন্য পড়ার তালিকা এখনো সীমাবদ্ধ, অ্যাডমিন পোর্টাল থেকে ইম্পোর্ট করুন।", modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    dayDetail.chapters.forEachIndexed { idx, chapter ->
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                // The number is the 1-based position in the list, so the third
                                // chapter shows 3 whatever its targetChapterIndex is.
                                Text("${idx + 1}.", modifier = Modifier.width(24.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall, color = T20Amber)
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(chapter.chapterTitle, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                                    Text(chapter.subjectTitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                // targetChapterIndex is shown exactly as stored and is not derived
                                // from the list position shown at the left.
                                Text("চেপ্টার ${chapter.targetChapterIndex}", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelSmall, color = T20Indigo)
                            }
                        }
                    }
                }
            }

            // Both cards get weight(1f) and so split the width equally; Alignment.Top keeps them
            // aligned at the top when their text heights differ.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The tint follows syllabusCompleted: emerald once done, amber while pending.
                Surface(modifier = Modifier.weight(1f), color = if (dayDetail.syllabusCompleted) T20Emerald.copy(alpha = 0.12f) else T20Amber.copy(alpha = 0.12f), shape = RoundedCornerShape(12.dp)) {
                    SyllabusStatusContent(dayDetail = dayDetail)
                }
                // The tint follows mockTestPassed: emerald once passed, indigo otherwise.
                Surface(modifier = Modifier.weight(1f), color = if (dayDetail.mockTestPassed) T20Emerald.copy(alpha = 0.12f) else T20Indigo.copy(alpha = 0.12f), shape = RoundedCornerShape(12.dp)) {
                    MockTestStatusContent(dayDetail = dayDetail)
                }
            }

            if (dayDetail.relatedVideos.isNotEmpty()) {
                Text("🎬 এই দিনের ভিডিও ক্লাস:", fontWeight = FontWeight.Bold, color = T20Indigo, style = MaterialTheme.typography.labelLarge)
                // take(2) caps the rows, so a day with five videos shows only the first two, and a
                // day with one video shows just that one.
                dayDetail.relatedVideos.take(2).forEach { video ->
                    val isDownloaded = downloadedVideoIds.value.contains(video.id)
                    // progress is null when the map has no entry for this id, and the row receives
                    // that null unchanged.
                    val progress = downloadProgressMap.value[video.id]
                    val watchState = videoWatchMap.value[video.id]
                    // loadingVideoId holds a single id, so at most one row shows as loading at a
                    // time.
                    val isVideoLoading = loadingVideoId.value == video.id
                    // onPlay and onExam both set selectedCycleDayTask to null before acting and
                    // pass dayDetail.id as scheduleTaskId, tying playback or the exam to this day;
                    // onDownload leaves the selection as it is, and onShowSnackbar launches on
                    // scope so the callback returns at once.
                    TrackerInlineVideoRow(
                        video = video,
                        isDownloaded = isDownloaded,
                        progress = progress,
                        watchState = watchState,
                        isLoading = isVideoLoading,
                        onPlay = {
                            selectedCycleDayTask.value = null
                            playTrackerVideo(
                                prefs = prefs, isOnline = isOnline, scope = scope, downloadedIds = downloadedVideoIds, activeVideo = activeVideo,
                                snackbar = snackbarHostState, api = api, loadingVideoId = loadingVideoId, video = video, scheduleTaskId = dayDetail.id
                            )
                        },
                        onDownload = {
                            downloadTrackerVideo(isOnline, scope, snackbarHostState, api, encryptedStore, video)
                        },
                        onExam = {
                            selectedCycleDayTask.value = null
                            activeVideoExam.value = VideoExamLaunchTarget(
                                videoId = video.id,
                                videoTitle = video.title,
                                subjectId = video.subjectId,
                                chapterId = video.chapterId,
                                scheduleTaskId = dayDetail.id
                            )
                        },
                        onShowSnackbar = { msgResId ->
                            scope.launch { showTrackerSnackbar(snackbarHostState, msgResId) }
                        }
                    )
                }
            }

            // Adds 8dp after the last item on top of the column's 12dp spacing, giving the sheet
            // extra bottom room.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
