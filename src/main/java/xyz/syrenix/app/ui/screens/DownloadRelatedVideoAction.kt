/*
 * Wraps downloadTrackerVideo as a one-argument function object. A related-video list then passes
 * only the clicked video, while connectivity, scope, snackbar host, API and encrypted store are
 * fixed at construction.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerRelatedVideoDto
import xyz.syrenix.app.data.video.EncryptedVideoStore

internal class DownloadRelatedVideoAction(
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val api: T20ApiService,
    private val encryptedStore: EncryptedVideoStore,
) : (TrackerRelatedVideoDto) -> Unit {
    override fun invoke(v: TrackerRelatedVideoDto) {
        // isOnline is a snapshot taken at construction, so a changed connectivity value needs a
        // new instance.
        downloadTrackerVideo(isOnline, scope, snackbarHostState, api, encryptedStore, v)
    }
}
