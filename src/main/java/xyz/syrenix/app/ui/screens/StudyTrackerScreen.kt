/*
 * Runs the study tracker tab. It loads the dashboard, shows either the plan setup, the plan's tabs
 * or a full-screen flow, and reloads after actions that change progress on the server. All screen
 * state lives in remembered MutableState objects owned by StudyTrackerScreen and passed by
 * reference to helpers such as loadDashboard, which write into them from coroutines. Each
 * recomposition draws only one of: the chapter exam flow, the online mock, the offline mock, the
 * video player or the main scaffold, checked in that order. Only the main scaffold path goes on to
 * draw the tool sheets and the cycle day sheet over it. loadDashboard reads the cache before the
 * network, so a saved copy keeps the tracker usable offline.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerAiRecoveryResponse
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerLeaderboardsResponse
import xyz.syrenix.app.data.remote.TrackerMockStartResponse
import xyz.syrenix.app.data.remote.TrackerMockSubmitResponse
import xyz.syrenix.app.data.remote.TrackerTaskDto
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.data.video.VideoProgressStore
import xyz.syrenix.app.focus.AppUsageTracker
import xyz.syrenix.app.focus.FocusShieldStore
import xyz.syrenix.app.focus.LocalUsageSnapshot

/** The refresh icon of the top bar's action (StudyTrackerTopBarActions). */
internal val StudyTrackerRefreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, contentDescription = "রিফ্রেশ") }

/**
 * Reloads the dashboard in [scope]: the cached copy first (so the tracker works offline), then
 * tracker/dashboard when online, which replaces the cache. [dashboardCachedAt] holds the time of the
 * cached copy on screen, or null when the dashboard came from the server.
 */
@JvmName("StudyTrackerScreen\$loadDashboard")
internal fun loadDashboard(
    prefs: UserPrefsState,
    scope: CoroutineScope,
    dao: T20Dao,
    isOnline: Boolean,
    api: T20ApiService,
    context: Context,
    dashboard: MutableState<TrackerDashboardResponse?>,
    dashboardCachedAt: MutableState<Long?>,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    localUsageSnap: MutableState<LocalUsageSnapshot?>,
) {
    // Runs in the caller's scope. From the LaunchedEffect, that scope is cancelled when the token
    // or connectivity changes, so a stale load stops at its next suspension.
    scope.launch {
        // Checked before the first suspension, so a signed-out load launched earlier cannot clear
        // the dashboard of a later signed-in one.
        if (prefs.authToken.isBlank()) {
            dashboard.value = null
            return@launch
        }
        // The usage snapshot is read off the main thread before the dashboard, and any failure
        // leaves it null instead of stopping the load.
        localUsageSnap.value = withContext(Dispatchers.IO) {
            runCatching { AppUsageTracker.queryUsageSnapshot(context, 1) }.getOrNull()
        }
        // The cache is read every time, but it overwrites the screen only when nothing is shown
        // yet or when offline. When online with a dashboard already shown, the current data stays
        // until the server answers.
        val cached = OfflineSyncStore.readCache(dao, OfflineSyncStore.KEY_TRACKER_DASHBOARD, TrackerDashboardResponse::class.java)
        if (cached != null && (dashboard.value == null || !isOnline)) {
            dashboard.value = cached.data
            dashboardCachedAt.value = cached.updatedAtMs
        }
        if (!isOnline) {
            // Offline, the error appears only when there is no saved copy; with a copy, any old
            // error is cleared.
            errorMsg.value = if (cached == null) "অফলাইন — ট্র্যাকারের কোনো সেভ করা কপি নেই। ইন্টারনেট চালু করে আবার চেষ্টা করুন।" else null
            return@launch
        }
        // The loading flag covers only the network call, not the cache read above.
        isLoading.value = true
        errorMsg.value = null
        try {
            val res = api.getTrackerDashboard()
            val body = res.body()
            // A server copy clears dashboardCachedAt, which hides the offline-copy banner, and
            // becomes the new cache.
            if (res.isSuccessful && body != null) {
                dashboard.value = body
                dashboardCachedAt.value = null
                OfflineSyncStore.saveCache(dao, OfflineSyncStore.KEY_TRACKER_DASHBOARD, body)
            } else if (dashboard.value == null) {
                errorMsg.value = "ট্র্যাকার লোড করা যায়নি (${res.code()})।"
            }
        } catch (e: Exception) {
            // Network exceptions, like failed responses, show an error only when there is nothing
            // on screen.
            if (dashboard.value == null) errorMsg.value = "নেটওয়ার্ক ত্রুটি হয়েছে।"
        } finally {
            // Resets the spinner on success, on failure and when the coroutine is cancelled.
            isLoading.value = false
        }
    }
}

/**
 * The study tracker tab: the plan setup for a student without a plan, otherwise the hero card and
 * the today / cycle / tools / ranks tabs, with the tool sheets, the day sheet and the video player
 * on top.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudyTrackerScreen(
    dao: T20Dao,
    api: T20ApiService,
    prefsState: UserPrefsState,
    isOnline: Boolean,
    onMenuClick: () -> Unit,
    onOpenAuth: () -> Unit,
    onOpenFocusShield: () -> Unit,
    onOpenFlashcardDeck: (Int?) -> Unit,
    onCreateVideoAiChat: (T20AiVideoContext) -> Unit,
    onFullScreenOverlayChange: (Boolean) -> Unit,
) {
    // All state below is remembered for as long as this screen stays composed and is handed by
    // reference to helpers, which update it from coroutines.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Stays null until the first load fills it; null with the loading flag off shows the retry
    // button.
    val dashboard = remember { mutableStateOf<TrackerDashboardResponse?>(null) }
    val dashboardCachedAt = remember { mutableStateOf<Long?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val localUsageSnap = remember { mutableStateOf<LocalUsageSnapshot?>(null) }
    val selectedTab = remember { mutableStateOf(TrackerTab.TODAY) }
    // Both null and ActiveToolSheet.NONE mean no tool sheet is open.
    val activeSheet = remember { mutableStateOf<ActiveToolSheet?>(null) }
    val aiRecovery = remember { mutableStateOf<TrackerAiRecoveryResponse?>(null) }
    val selectedCycleDayTask = remember { mutableStateOf<TrackerTaskDto?>(null) }
    // activeVideo, activeVideoExam and the two mock states below each take over the whole screen
    // while they are non-null.
    val activeVideo = remember { mutableStateOf<ActiveProtectedVideo?>(null) }
    val activeVideoExam = remember { mutableStateOf<VideoExamLaunchTarget?>(null) }
    val loadingVideoId = remember { mutableStateOf<Int?>(null) }
    val activeMockStart = remember { mutableStateOf<TrackerMockStartResponse?>(null) }
    val activeOfflineMockTask = remember { mutableStateOf<Pair<TrackerTaskDto, List<McqQuestionEntity>>?>(null) }
    val mockResult = remember { mutableStateOf<TrackerMockSubmitResponse?>(null) }
    val leaderboards = remember { mutableStateOf<TrackerLeaderboardsResponse?>(null) }
    // One encrypted store per composition; its downloadedIds and progressMap flows are collected
    // below, so download changes recompose the task cards.
    val encryptedStore = remember { EncryptedVideoStore(context) }
    val downloadedVideoIds = encryptedStore.downloadedIds.collectAsState()
    val downloadProgressMap = encryptedStore.progressMap.collectAsState()
    // Watch progress and Focus Shield settings come from shared stores, filled by the ensureLoaded
    // calls below.
    val videoWatchMap = VideoProgressStore.states.collectAsState()
    val shieldCfg = FocusShieldStore.config.collectAsState()

    // The plan setup form.
    val isSubmitting = remember { mutableStateOf(false) }
    val planTitle = remember { mutableStateOf("") }
    // The setup form starts at 90 days until the exam and 120 study minutes a day.
    val daysUntilExam = remember { mutableStateOf(90) }
    val dailyMinutes = remember { mutableStateOf(120) }
    val selectedSubjectIds = remember { mutableStateListOf<Int>() }
    val selectedChapterIds = remember { mutableStateListOf<Int>() }
    val searchQuery = remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf("") }
    val expandedSubjectId = remember { mutableStateOf<Int?>(null) }
    val parentName = remember { mutableStateOf("") }
    val parentPhone = remember { mutableStateOf("") }
    val parentPin = remember { mutableStateOf("") }

    // Loads both stores once, when the screen first enters composition.
    LaunchedEffect(Unit) {
        VideoProgressStore.ensureLoaded(context)
        FocusShieldStore.ensureLoaded(context)
    }
    // Reloads whenever the sign-in token or connectivity changes. Signing out makes loadDashboard
    // clear the dashboard.
    LaunchedEffect(prefsState.authToken, isOnline) {
        loadDashboard(prefsState, this, dao, isOnline, api, context, dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap)
    }
    val ranksShown = selectedTab.value == TrackerTab.RANKS
    // The leaderboards load only while the ranks tab is open, and again when connectivity changes
    // while it is open.
    LaunchedEffect(ranksShown, isOnline) {
        if (ranksShown) loadTrackerLeaderboards(dao, api, isOnline, leaderboards)
    }
    // The player, the chapter exam and the mocks cover the whole window, so the shell hides its
    // bars meanwhile.
    val overlay = activeVideo.value != null || activeVideoExam.value != null ||
        activeMockStart.value != null || activeOfflineMockTask.value != null
    // Tells the shell each time the overlay state flips; the dispose hook below resets it to
    // false, so the bars return if the screen leaves mid-overlay.
    LaunchedEffect(overlay) { onFullScreenOverlayChange(overlay) }
    DisposableEffect(Unit) { onDispose { onFullScreenOverlayChange(false) } }

    // The chapter exam has the highest priority. Returning here skips the mocks, the player, the
    // scaffold and every sheet until it closes.
    val examTarget = activeVideoExam.value
    if (examTarget != null) {
        VideoChapterExamDialogFlow(examTarget, dao, api, prefsState, isOnline) { _, message ->
            activeVideoExam.value = null
            // The exam moved the prediction on the server: show its word, then the new dashboard.
            scope.launch {
                // Falls back to a generic saved message when the exam flow gives none.
                showSnackbarAndReload(
                    snackbarHostState, message ?: "✅ স্কোর সেভ হয়েছে।", prefsState, scope, dao, isOnline, api, context,
                    dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap,
                )
            }
        }
        return
    }

    val mockStart = activeMockStart.value
    if (mockStart != null) {
        // Closing just drops the mock, while finishing keeps the server's result for the result
        // card and reloads the dashboard, since the server has scored it.
        TrackerOnlineMockScreen(mockStart, api, dao, onClose = { activeMockStart.value = null }) { result ->
            activeMockStart.value = null
            mockResult.value = result
            loadDashboard(prefsState, scope, dao, isOnline, api, context, dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap)
        }
        return
    }
    val offlineMock = activeOfflineMockTask.value
    if (offlineMock != null) {
        // The local result is shown at once; then submitMockAndSync gets the result, the time
        // taken and the task with its questions.
        TrackerOfflineMockScreen(offlineMock.first, offlineMock.second, dashboard.value?.plan, dao, onClose = { activeOfflineMockTask.value = null }) { result, durationSec ->
            activeOfflineMockTask.value = null
            mockResult.value = result
            scope.launch {
                submitMockAndSync(
                    result, durationSec, isOnline, prefsState, dao, offlineMock, api, scope, context,
                    dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap,
                )
            }
        }
        return
    }

    val playing = activeVideo.value
    if (playing != null) {
        // The three callbacks close the player, replace it with the chapter exam for the same
        // video, or replace it with an AI chat at the current playback position.
        ProtectedVideoPlayerScreen(
            playing.videoId,
            playing.title,
            playing.streamUrl,
            playing.isOffline,
            playing.watermark,
            encryptedStore,
            { activeVideo.value = null },
            {
                activeVideo.value = null
                // The exam target reuses the playing video's ids, so the exam and any progress it
                // records belong to the same task and chapter.
                activeVideoExam.value = VideoExamLaunchTarget(playing.videoId, playing.title, playing.subjectId, playing.chapterId, playing.studyTaskId)
            },
            { positionSec ->
                activeVideo.value = null
                onCreateVideoAiChat(T20AiVideoContext(playing.videoId, playing.title, playing.subjectId, playing.chapterId, positionSec))
            },
        )
        return
    }

    // The dashboard is read once here, so every branch below sees the same snapshot in this
    // composition.
    val data = dashboard.value
    val plan = data?.plan
    // The top bar and snackbar helpers return composable lambdas, which are called directly with
    // the current composer.
    Scaffold(
        topBar = {
            StudyTrackerTopBarContent(
                onMenuClick, dashboard, prefsState, isOnline, scope, dao, api, context,
                dashboardCachedAt, isLoading, errorMsg, localUsageSnap,
            ).invoke(currentComposer, 0)
        },
        snackbarHost = { StudyTrackerSnackbar(snackbarHostState).invoke(currentComposer, 0) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Checked in order: signed out, no dashboard yet, no plan, then the full tracker.
            when {
                prefsState.authToken.isBlank() -> {
                    item { StudyTrackerEmptyStateItem(onOpenAuth).invoke(this, currentComposer, 0) }
                    // The global and class rankings are open to everyone.
                    item { GlobalRankingItem(dao, api, isOnline) }
                }
                // With no dashboard, this shows a spinner while loading, otherwise a retry button
                // labelled with the last error or "try again".
                data == null -> item {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        if (isLoading.value) {
                            CircularProgressIndicator()
                        } else {
                            TextButton(onClick = {
                                loadDashboard(prefsState, scope, dao, isOnline, api, context, dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap)
                            }) { Text(errorMsg.value ?: "আবার চেষ্টা করুন") }
                        }
                    }
                }
                // The setup form appears when the server reports no plan or sends none, including
                // right after onResetPlan clears it locally.
                !data.hasPlan || plan == null -> {
                    val available = data.availableSubjects
                    // Category chips list each non-blank category name once, in first-seen order.
                    val categories = available.mapNotNull { it.categoryName?.takeIf { c -> c.isNotBlank() } }.distinct()
                    val query = searchQuery.value.trim()
                    // An empty category matches every subject. The query matches the subject name
                    // or any chapter name, ignoring case, so "alg" keeps a subject whose chapter
                    // is "Algebra".
                    val filtered = available.filter { subj ->
                        (selectedCategory.value.isBlank() || subj.categoryName == selectedCategory.value) &&
                            (query.isEmpty() || subj.name.contains(query, ignoreCase = true) ||
                                subj.chapters.any { it.name.contains(query, ignoreCase = true) })
                    }
                    data.message?.let { msg ->
                        item { Text(msg, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    }
                    item {
                        // Creating a plan runs in the screen's scope; createPlanAndNotify gets the
                        // submitting flag and the dashboard state to update.
                        SimpleTrackerSetupCardItem(
                            available, isSubmitting.value,
                            { request -> scope.launch { createPlanAndNotify(api, request, snackbarHostState, isSubmitting, dashboard) } },
                            planTitle, daysUntilExam, dailyMinutes, categories, filtered, selectedSubjectIds, selectedChapterIds,
                            searchQuery, selectedCategory, expandedSubjectId, parentName, parentPhone, parentPin,
                        )(this)
                    }
                }
                else -> {
                    // The offline-copy banner shows only while the dashboard on screen came from
                    // the cache.
                    dashboardCachedAt.value?.let { at -> item { OfflineCopyBanner("📴 অফলাইন কপি", at) } }
                    item {
                        StudyTrackerHeroItem(
                            plan, scope, isOnline, api, prefsState, dao, context, snackbarHostState,
                            dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap,
                        )(this)
                    }
                    // The last mock result stays above the tabs until its OK button clears it.
                    mockResult.value?.let { result ->
                        item { TrackerMockResultCard(result) { mockResult.value = null } }
                    }
                    item { StudyTrackerTabItem(selectedTab)(this) }
                    when (selectedTab.value) {
                        TrackerTab.TODAY -> {
                            // The backlog banner shows when the cycle is locked or at least one
                            // backlog day exists.
                            if (plan.cycleLocked || plan.backlogDaysCount > 0) {
                                item { StudyTrackerBacklogBanner(plan)(this) }
                            }
                            if (data.actionableTasks.isEmpty()) {
                                item { StudyTrackerEmptyState(activeSheet)(this) }
                            } else {
                                // Tasks are keyed by id, so each card keeps its state when the
                                // list reorders after a reload.
                                items(data.actionableTasks, key = { it.id }) { task ->
                                    CleanDailyTaskCard(
                                        task,
                                        plan.cqMode,
                                        downloadedVideoIds.value,
                                        downloadProgressMap.value,
                                        videoWatchMap.value,
                                        loadingVideoId.value,
                                        PlayRelatedVideoAction(task, prefsState, isOnline, scope, downloadedVideoIds, activeVideo, snackbarHostState, api, loadingVideoId),
                                        DownloadRelatedVideoAction(isOnline, scope, snackbarHostState, api, encryptedStore),
                                        ExamRelatedVideoAction(task, activeVideoExam),
                                        { pct -> scope.launch { showPercentSnackbar(snackbarHostState, pct) } },
                                        TaskProgressHandler(
                                            scope, isOnline, snackbarHostState, dao, task, api, prefsState, context,
                                            dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap,
                                        ),
                                        StartMockLauncher(scope, isOnline, task, dao, snackbarHostState, isLoading, api, activeMockStart, activeOfflineMockTask),
                                    )
                                }
                                // Adds its own list entries after the task cards, through the list
                                // scope it is called with.
                                StudyTrackerActionableTaskItem(data, onOpenFlashcardDeck)(this)
                            }
                            item { FocusTimerCard(plan, activeSheet) }
                        }
                        TrackerTab.CYCLE -> {
                            item { CycleGridItem(plan, data, selectedCycleDayTask) }
                            item { StudyTrackerPlanItem(activeSheet, plan)(this) }
                            // The subject progress and plan video sections appear only when the
                            // dashboard has entries for them.
                            if (data.subjects.isNotEmpty()) item { SubjectProgressItem(data) }
                            if (data.planVideos.isNotEmpty()) {
                                StudyTrackerPlanVideosItem(
                                    data, prefsState, downloadedVideoIds, isOnline, scope, api, encryptedStore,
                                    downloadProgressMap, videoWatchMap, loadingVideoId, activeVideo, snackbarHostState, activeVideoExam,
                                )(this)
                            }
                        }
                        TrackerTab.TOOLS -> {
                            item { ToolsGridItem(plan, onOpenFocusShield, isOnline, scope, api, dao, activeSheet, aiRecovery) }
                            item { ShieldItemContent(onOpenFocusShield, shieldCfg, localUsageSnap) }
                        }
                        TrackerTab.RANKS -> {
                            // Uses the leaderboards the ranks-tab effect above loaded into state.
                            item { BadgesLeaderboardsItem(data, leaderboards) }
                            item { GlobalRankingItem(dao, api, isOnline) }
                        }
                    }
                }
            }
        }
    }

    // Sheets are drawn after the scaffold, so they appear on top of it, and only with a plan,
    // since each works on the plan.
    val sheet = activeSheet.value
    if (plan != null && sheet != null && sheet != ActiveToolSheet.NONE) {
        StudyTrackerToolSheets(
            activeSheet = sheet,
            plan = plan,
            firstTaskId = data.actionableTasks.firstOrNull()?.id,
            aiRecovery = aiRecovery.value,
            dao = dao,
            api = api,
            isOnline = isOnline,
            onDismiss = { activeSheet.value = null },
            onRefreshAi = { scope.launch { syncAiRecovery(api, dao, aiRecovery) } },
            onMessage = { msg ->
                scope.launch {
                    showSnackbarAndReload(
                        snackbarHostState, msg, prefsState, scope, dao, isOnline, api, context,
                        dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap,
                    )
                }
            },
            // A new plan starts from the setup form; creating it archives the current one.
            onResetPlan = {
                activeSheet.value = null
                dashboard.value = data.copy(hasPlan = false, plan = null)
            },
        )
    }

    // The cycle grid sets this task; dismissing the sheet clears it.
    val dayTask = selectedCycleDayTask.value
    if (dayTask != null) {
        ModalBottomSheet(onDismissRequest = { selectedCycleDayTask.value = null }) {
            StudyTrackerSheetContent(
                dayTask, prefsState, downloadedVideoIds, isOnline, scope, api, encryptedStore,
                downloadProgressMap, videoWatchMap, loadingVideoId, selectedCycleDayTask, activeVideo,
                snackbarHostState, activeVideoExam,
            )
        }
    }
}
