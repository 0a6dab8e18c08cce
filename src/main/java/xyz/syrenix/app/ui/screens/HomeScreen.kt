/*
 * Builds the app's home screen and its reusable cards. HomeScreen collects flows from the DAO for
 * featured videos, study logs, wrong MCQ attempts and active mistake cards, and derives today's
 * solved count, the review count and the study streak from them. It shows cached top scorers first
 * and then refreshes them from the API while online. Two pieces of local state, an active video
 * and an active chapter exam, each replace the whole screen when set; otherwise everything is
 * handed to HomeScreenContent inside a Scaffold. The podium card lays out the first three scorers
 * in 2-1-3 order, and computeHomeStreak counts consecutive study days.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import xyz.syrenix.app.data.local.StudyLogEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TopScorersResponse
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.ui.theme.LocalIsDarkTheme

@Composable
fun HomeScreen(
    prefs: UserPrefsState,
    dao: T20Dao,
    api: T20ApiService,
    syncState: SyncProgressState,
    isOnline: Boolean,
    onOpenDrawer: () -> Unit,
    onOpenClassPicker: () -> Unit,
    onOpenSearch: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenSubject: (Int) -> Unit,
    onNavigate: (String) -> Unit,
    onSyncNow: () -> Unit,
    onToggleDayNight: () -> Unit,
    onVideoDismissed: () -> Unit = {},
    onAskAi: (T20AiVideoContext) -> Unit = {},
    onFullScreenOverlayChanged: (Boolean) -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val isDark = LocalIsDarkTheme.current
    // Remembered so the same store survives recompositions; the player below is given this same
    // instance.
    val videoStore = remember { EncryptedVideoStore(context) }
    // The downloaded-id State is passed on as a State object, not unwrapped, so reads happen
    // inside HomeScreenContent.
    val downloadedIds = videoStore.downloadedIds.collectAsState()

    // Featured videos for the home screen
    val featuredVideosList = dao
        .observeHomeFeaturedVideos()
        .collectAsState(initial = emptyList())
    // Kept as a State rather than a list, like downloadedIds, so the read happens where it is
    // used.
    val featuredVideos = featuredVideosList

    // Streak data
    val studyLogs by dao.observeRecentStudyLogs().collectAsState(initial = emptyList())
    // Wrong MCQ attempts are fetched by the literal status "wrong"; together with active mistake
    // cards they make up the review count.
    val wrongAttempts by dao
        .observeMcqAttemptsByStatus("wrong")
        .collectAsState(initial = emptyList())
    val mistakeCards by dao.observeActiveMistakeCards().collectAsState(initial = emptyList())
    // Keyed on the two sizes, so the sum is only recomputed when a count changes. For example, 3
    // wrong attempts and 2 mistake cards give 5.
    val reviewCount = remember(wrongAttempts.size, mistakeCards.size) {
        wrongAttempts.size + mistakeCards.size
    }
    // Formatted once, when this composable first enters composition, in the same yyyy-MM-dd form
    // as StudyLogEntity.dateStr. Locale.US keeps the digits ASCII so string equality with stored
    // dates holds.
    val today = remember {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }
    // Takes the first log whose dateStr equals today; with no such log, or an empty list, the
    // count is 0.
    val todaySolved = remember(studyLogs) {
        studyLogs.firstOrNull { it.dateStr == today }?.solvedCount ?: 0
    }
    val streakDays = remember(studyLogs) { computeHomeStreak(studyLogs) }

    // Several pieces of state are kept as MutableState holders, not only as delegated vars,
    // because the holders themselves are passed to HomeScreenContent.
    val activeVideoState = remember { mutableStateOf<HomeActiveVideo?>(null) }
    var activeVideo by activeVideoState
    // While non-null, this exam target takes priority over both the video player and the home
    // content.
    var activeVideoExam by remember { mutableStateOf<VideoExamLaunchTarget?>(null) }
    val loadingVideoId = remember { mutableStateOf<Int?>(null) }
    // The initial period is "daily". Changing it restarts the top-scorer effect below with the new
    // key.
    val topScorerPeriodState = remember { mutableStateOf("daily") }
    var topScorerPeriod by topScorerPeriodState
    val topScorersState = remember { mutableStateOf<List<xyz.syrenix.app.data.remote.TopScorerDto>>(emptyList()) }
    var topScorers by topScorersState
    val topScorersLoadingState = remember { mutableStateOf(false) }
    var topScorersLoading by topScorersLoadingState

    // Restarts and cancels any earlier run whenever the period or connectivity changes. The cache
    // is read first, so offline users still see the last saved list for that period.
    LaunchedEffect(topScorerPeriod, isOnline) {
        val cached = OfflineSyncStore.readCache(
            dao,
            OfflineSyncStore.keyTopScorers(topScorerPeriod),
            TopScorersResponse::class.java
        )
        // Shows the cached list, or an empty list when no cache exists, before any network call.
        topScorers = cached?.data?.scorers ?: emptyList()
        // When offline, the effect stops here and leaves the loading flag as it was.
        if (!isOnline) return@LaunchedEffect
        // The spinner is only requested when there is nothing cached to show. With cached data,
        // the podium stays visible while the refresh runs.
        topScorersLoading = topScorers.isEmpty()
        // runCatching absorbs network and parse failures. The cached list, if any, then stays
        // shown, and the loading flag is still cleared below.
        runCatching { api.getTopScorers(topScorerPeriod) }
            .onSuccess {
                topScorers = it.scorers
                // Saved under the same period key that was read above, so the next offline visit
                // for this period shows this response.
                OfflineSyncStore.saveCache(
                    dao,
                    OfflineSyncStore.keyTopScorers(topScorerPeriod),
                    it
                )
            }
        topScorersLoading = false
    }
    // Runs on first composition and on every change to either value. The callback gets true while
    // the player or the exam dialog covers the screen, and false otherwise.
    LaunchedEffect(activeVideo, activeVideoExam) {
        onFullScreenOverlayChanged(activeVideo != null || activeVideoExam != null)
    }

    // The exam flow replaces the whole screen. The return skips the player and the Scaffold, so
    // none of the home content is composed during the exam.
    activeVideoExam?.let { target ->
        VideoChapterExamDialogFlow(
            target = target,
            dao = dao,
            api = api,
            prefs = prefs,
            isOnline = isOnline,
            onClose = { _, closeMessage ->
                activeVideoExam = null
                if (!closeMessage.isNullOrBlank()) {
                    // showSnackbar suspends, so it runs in the remembered scope. By the time it
                    // shows, activeVideoExam is null and the Scaffold holding the SnackbarHost is
                    // composed again.
                    scope.launch { snackbarHostState.showSnackbar(closeMessage) }
                }
            }
        )
        return
    }

    // The player replaces the screen until one of its callbacks clears activeVideo. Each callback
    // clears it first, so the next composition shows either the home content or the exam.
    activeVideo?.let { video ->
        ProtectedVideoPlayerScreen(
            videoId = video.videoId,
            title = video.title,
            streamUrl = video.streamUrl,
            isOffline = video.isOffline,
            watermark = video.watermark,
            store = videoStore,
            onClose = {
                activeVideo = null
            },
            onTakeChapterInAppExam = {
                activeVideo = null
                activeVideoExam = VideoExamLaunchTarget(video.videoId, video.title, video.subjectId, video.chapterId)
            },
            onAskAi = { positionMs ->
                activeVideo = null
                onAskAi(T20AiVideoContext(video.videoId, video.title, video.subjectId, video.chapterId, positionMs))
            }
        )
        // Skips the Scaffold so home content is not composed behind the player.
        return
    }

    // Zero content insets mean the Scaffold adds no system-bar padding. With no bars and zero
    // insets, innerPadding carries no system-bar inset.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        HomeScreenContent(
            isDark,
            syncState,
            isOnline,
            prefs,
            todaySolved,
            streakDays,
            onNavigate,
            reviewCount,
            onSyncNow,
            featuredVideos,
            downloadedIds,
            onOpenProfile,
            scope,
            api,
            context,
            onAskAi,
            onOpenDrawer,
            onOpenClassPicker,
            onToggleDayNight,
            onOpenSearch,
            topScorerPeriodState,
            topScorersState,
            topScorersLoadingState,
            activeVideoState,
            snackbarHostState,
            loadingVideoId
        )(innerPadding)
    }

}

/**
 * The Surface is transparent and handles clicks. The gradient is painted by the inner Column, and
 * the border is a stronger-alpha tint of the accent.
 */
@Composable
internal fun TintedFeatureCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    accent: Color,
    isDark: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Dark theme mixes a 22% accent into a fixed navy base; light theme mixes a 10% accent into
    // white.
    val bg = if (isDark) {
        Brush.linearGradient(listOf(accent.copy(alpha = 0.22f), Color(0xFF131C31)))
    } else {
        Brush.linearGradient(listOf(accent.copy(alpha = 0.10f), Color.White))
    }
    val stroke = accent.copy(alpha = if (isDark) 0.34f else 0.22f)
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, stroke)
    ) {
        // background is applied before padding, so the gradient fills the padded area too.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(bg)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Two nested circles form the icon badge: a 40dp translucent accent halo around a 28dp
            // solid accent disc holding a 16dp white icon.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(accent.copy(alpha = if (isDark) 0.28f else 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(accent),
                    contentAlignment = Alignment.Center
                ) {
                    // The card title doubles as the icon's content description.
                    Icon(
                        imageVector = icon,
                        contentDescription = title,
                        modifier = Modifier.size(16.dp),
                        tint = Color.White
                    )
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Title and subtitle are each limited to one line with an ellipsis, so cards in a
                // row keep the same height.
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * The background uses dark-blue gradients in both themes, so the white text keeps its contrast
 * whichever theme is active. The first three list entries fill the podium in the order they appear
 * in the list.
 */
@Composable
fun LuxuryTopScorersPodiumCard(
    isDark: Boolean,
    selectedPeriod: String,
    onSelectPeriod: (String) -> Unit,
    scorers: List<xyz.syrenix.app.data.remote.TopScorerDto>,
    loading: Boolean,
    onViewFullMerit: () -> Unit
) {
    // getOrNull means a list with fewer than three scorers leaves the missing slots null instead
    // of throwing.
    val first = scorers.getOrNull(0)
    val second = scorers.getOrNull(1)
    val third = scorers.getOrNull(2)

    val cardGradient = if (isDark) {
        Brush.verticalGradient(
            listOf(
                Color(0xFF172554),
                Color(0xFF0F172A)
            )
        )
    } else {
        Brush.verticalGradient(
            listOf(
                Color(0xFF1E3A8A),
                Color(0xFF1E293B)
            )
        )
    }
    val gold = Color(0xFFFBBF24)
    val silver = Color(0xFFE2E8F0)
    val bronze = Color(0xFFFDBA74)

    // The container is transparent so the gradient Column inside is what shows, framed by a 45%
    // gold border.
    Card(
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        border = BorderStroke(1.2.dp, gold.copy(alpha = 0.45f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardGradient)
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(gold.copy(alpha = 0.22f)),
                        contentAlignment = Alignment.Center
                    ) { Text("🏆", fontSize = 18.sp) }
                    Column {
                        Text(
                            "Top Scorers",
                            color = Color.White,
                            fontSize = 16.5.sp,
                            fontWeight = FontWeight.Black
                        )
                        Text(
                            "সেরা মেধাতালিকা",
                            color = Color(0xFF93C5FD),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }

            // Period tabs
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = Color.White.copy(alpha = 0.10f)
            ) {
                // PeriodSelector returns a composable lambda, which is invoked right away with the
                // current period and the selection callback.
                PeriodSelector(selectedPeriod, onSelectPeriod)()
            }

            // Podium block
            if (loading && scorers.isEmpty()) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(24.dp),
                    color = gold,
                    strokeWidth = 2.5.dp
                )
            } else {
                // Bottom alignment lines up the step bases, so the step heights of 94, 64 and 48dp
                // form the podium shape. First place sits in the middle with weight 1.18, slightly
                // wider than the sides.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    // 2nd place (Left)
                    LuxuryPodiumSlot(
                        label = "2nd", rank = 2, scorer = second,
                        height = 64.dp, color = silver,
                        brush = Brush.verticalGradient(listOf(Color(0xFFCBD5E1), Color(0xFF64748B))),
                        modifier = Modifier.weight(1f)
                    )
                    // 1st place (Center, raised)
                    LuxuryPodiumSlot(
                        label = "1st", rank = 1, scorer = first,
                        height = 94.dp, color = Color(0xFFFDE047),
                        brush = Brush.verticalGradient(listOf(Color(0xFFFDE047), Color(0xFFF59E0B), Color(0xFFB45309))),
                        modifier = Modifier.weight(1.18f), highlight = true
                    )
                    // 3rd place (Right)
                    LuxuryPodiumSlot(
                        label = "3rd", rank = 3, scorer = third,
                        height = 48.dp, color = bronze,
                        brush = Brush.verticalGradient(listOf(Color(0xFFFB923C), Color(0xFFC2410C))),
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // Full merit button
            Button(
                onClick = onViewFullMerit,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF3B82F6),
                    contentColor = Color.White
                )
            ) {
                Icon(Icons.Default.EmojiEvents, null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("সম্পূর্ণ মেধাতালিকা দেখুন", fontSize = 12.5.sp, fontWeight = FontWeight.Black)
            }
        }
    }
}

/**
 * With a null scorer, only the step is drawn, so a partly filled podium keeps its shape. highlight
 * adds the crown above the avatar.
 */
@Composable
private fun LuxuryPodiumSlot(
    label: String,
    rank: Int,
    scorer: xyz.syrenix.app.data.remote.TopScorerDto?,
    height: Dp,
    color: Color,
    brush: Brush,
    highlight: Boolean = false,
    modifier: Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (scorer != null) {
            // Crown for 1st place
            if (highlight) {
                Text("👑", fontSize = 22.sp)
                Spacer(Modifier.height(2.dp))
            }

            // Avatar
            Box(contentAlignment = Alignment.BottomEnd) {
                // First place gets a larger avatar (56dp against 44dp) and larger initial text.
                Surface(
                    modifier = Modifier.size(if (rank == 1) 56.dp else 44.dp),
                    shape = CircleShape,
                    color = Color.White.copy(alpha = 0.14f),
                    border = BorderStroke(2.5.dp, color)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // Shows the first character of the name in upper case; an empty name gives
                        // an empty initial.
                        Text(
                            scorer.name.take(1).uppercase(),
                            color = Color.White,
                            fontSize = if (rank == 1) 20.sp else 15.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
                // rank badge
                Box(
                    modifier = Modifier
                        .size(20.dp).clip(CircleShape).background(color),
                    contentAlignment = Alignment.Center
                ) {
                    // The rank badge sits at the bottom-right corner of the avatar because the
                    // enclosing Box uses BottomEnd alignment.
                    Text(rank.toString(), color = Color(0xFF0F172A), fontSize = 10.sp, fontWeight = FontWeight.Black)
                }
            }

            Spacer(Modifier.height(6.dp))
            Text(
                scorer.name,
                color = Color.White,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // Locale.US fixes the decimal point and one decimal place, so a totalScore of 92.46 is
            // shown as "92.5 pts".
            Text(
                "${String.format(Locale.US, "%.1f", scorer.totalScore)} pts",
                color = color,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(Modifier.height(6.dp))
        }

        // Podium step
        val topColor = if (rank == 1) 10.dp else 4.dp
        // shadow comes before clip, so the elevation of 10dp for first place and 4dp otherwise is
        // drawn outside the clipped area. clip comes before background, so the gradient fill gets
        // rounded top corners.
        val podiumModifier = Modifier
            .fillMaxWidth()
            .height(height)
            .shadow(topColor, RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
            .clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
            .background(brush)

        Box(modifier = podiumModifier, contentAlignment = Alignment.Center) {
            // The label is dark on the bright gold first-place step and white on the other two.
            Text(
                label,
                color = if (rank == 1) Color(0xFF0F172A) else Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Black
            )
        }
    }
}

/**
 * Counts consecutive calendar days, going back from today, that have a log with solvedCount above
 * zero. Repeated log entries for one date collapse in the set. Dates are formatted in the device's
 * default time zone, so stored dateStr values must use the same yyyy-MM-dd form to match.
 */
private fun computeHomeStreak(logs: List<StudyLogEntity>): Int {
    if (logs.isEmpty()) return 0
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // Logs with zero solved do not count. For example, a log for today with solvedCount 0 is
    // treated the same as a missing day.
    val dates = logs.filter { it.solvedCount > 0 }.map { it.dateStr }.toSet()
    val cal = Calendar.getInstance()
    val todayStr = sdf.format(cal.time)
    // If nothing has been solved today, counting starts from yesterday, so an unfinished today
    // does not reset the streak. For example, with entries for yesterday and the day before but
    // none today, the result is 2.
    if (!dates.contains(todayStr)) {
        cal.add(Calendar.DAY_OF_YEAR, -1)
    }
    var streak = 0
    // Stops at the first missing day. For example, with entries for today, yesterday and three
    // days ago, the result is 2.
    while (dates.contains(sdf.format(cal.time))) {
        streak++
        cal.add(Calendar.DAY_OF_YEAR, -1)
    }
    return streak
}
