/*
 * Adds one lazy-list item that shows the dashboard's plan videos and routes the card's play,
 * download, exam and flashcard actions. Downloaded ids, download progress, watch state and the
 * loading id are read through .value as the item composes. Changes to them therefore redraw the
 * card. The loadingVideoId and activeVideo holders go to playTrackerVideo as holders, not values.
 * An exam request only sets activeVideoExam, so whatever observes that state opens the exam.
 * Flashcards run inside a coroutine launched on the given scope.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.video.VideoWatchState

/**
 * Plan videos item of the study tracker list.
 */
@Suppress("FunctionName")
internal class StudyTrackerPlanVideosItem(
    private val response: TrackerDashboardResponse,
    private val prefs: UserPrefsState,
    private val downloadedVideoIds: State<Set<Int>>,
    private val isOnline: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val api: T20ApiService,
    private val encryptedStore: xyz.syrenix.app.data.video.EncryptedVideoStore,
    private val downloadProgressMap: State<Map<Int, Int>>,
    private val videoWatchMap: State<Map<Int, VideoWatchState>>,
    private val loadingVideoId: MutableState<Int?>,
    private val activeVideo: MutableState<ActiveProtectedVideo?>,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val activeVideoExam: MutableState<VideoExamLaunchTarget?>,
) {

    /**
     * Each call adds exactly one item to the list.
     */
    operator fun invoke(items: androidx.compose.foundation.lazy.LazyListScope) {
        items.item {
            // Play and exam both take the first actionable task's id, which is null when the list
            // is empty; downloads carry no task id.
            StudyTrackerPlanVideosCard(
                planVideos = response.planVideos,
                downloadedVideoIds = downloadedVideoIds.value,
                downloadProgressMap = downloadProgressMap.value,
                videoWatchMap = videoWatchMap.value,
                loadingVideoId = loadingVideoId.value,
                onPlay = { video ->
                    val actionableTask = response.actionableTasks.firstOrNull()
                    playTrackerVideo(
                        prefs = prefs,
                        isOnline = isOnline,
                        scope = scope,
                        downloadedVideoIds = downloadedVideoIds,
                        activeVideo = activeVideo,
                        snackbarHostState = snackbarHostState,
                        api = api,
                        loadingVideoId = loadingVideoId,
                        video = video,
                        taskId = actionableTask?.id,
                    )
                },
                onDownload = { video ->
                    downloadTrackerVideo(
                        isOnline = isOnline,
                        scope = scope,
                        snackbarHostState = snackbarHostState,
                        api = api,
                        encryptedStore = encryptedStore,
                        video = video,
                    )
                },
                onExam = { video ->
                    activeVideoExam.value =
                        VideoExamLaunchTarget(
                            videoId = video.id,
                            title = video.title,
                            subjectId = video.subjectId,
                            chapterId = video.chapterId,
                            studyTaskId = response.actionableTasks.firstOrNull()?.id,
                        )
                },
                onFlashcards = { vid ->
                    scope.launch {
                        // Launching on scope keeps the click handler non-blocking, and the
                        // snackbar host lets this call report to the user.
                        openFlashcardsForVideo(snackbarHostState, vid)
                    }
                },
            )
        }
    }
}
