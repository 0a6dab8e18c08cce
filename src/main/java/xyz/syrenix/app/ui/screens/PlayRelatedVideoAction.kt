/*
 * Binds every argument playTrackerVideo needs except the chosen video. The result is a callback a
 * related-video list can call once per click.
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

internal class PlayRelatedVideoAction(
    private val task: TrackerTaskDto,
    private val prefs: UserPrefsState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val downloadedVideoIds: State<Set<Int>>,
    private val activeVideo: MutableState<ActiveProtectedVideo?>,
    private val snackbarHostState: SnackbarHostState,
    private val api: T20ApiService,
    private val loadingVideoId: MutableState<Int?>,
) : (TrackerRelatedVideoDto) -> Unit {
    override fun invoke(v: TrackerRelatedVideoDto) {
        // downloadedVideoIds is passed as read-only State, while activeVideo and loadingVideoId
        // are MutableState the call can change. isOnline is fixed at construction, and task.id
        // ties the playback to this tracker task.
        playTrackerVideo(prefs, isOnline, scope, downloadedVideoIds, activeVideo, snackbarHostState, api, loadingVideoId, v, task.id)
    }
}
