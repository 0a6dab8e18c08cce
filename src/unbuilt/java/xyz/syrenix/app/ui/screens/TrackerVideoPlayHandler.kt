/*
 * Adapts playTrackerVideo into a one-argument callback for a related video. Shared state holders
 * are passed through, so the function can read downloadedVideoIds and can update activeVideo and
 * loadingVideoId as it runs. The handler keeps no state of its own.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope

import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerRelatedVideoDto
import xyz.syrenix.app.data.remote.TrackerTaskDto

private class TrackerVideoPlayHandler(
    private val task: TrackerTaskDto,
    private val prefs: UserPrefsState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val downloadedVideoIds: State<Set<Int>>,
    private val activeVideo: MutableState<TrackerActiveVideo?>,
    private val snackbarHostState: SnackbarHostState,
    private val api: T20ApiService,
    private val loadingVideoId: MutableState<Int?>,
) : (TrackerRelatedVideoDto) -> Unit {
    override fun invoke(v: TrackerRelatedVideoDto) {
        playTrackerVideo(
            prefs = prefs,
            isOnline = isOnline,
            scope = scope,
            downloadedVideoIds = downloadedVideoIds,
            activeVideo = activeVideo,
            snackbarHostState = snackbarHostState,
            api = api,
            loadingVideoId = loadingVideoId,
            video = v,
            returnTaskId = task.id,
        )
    }
}
