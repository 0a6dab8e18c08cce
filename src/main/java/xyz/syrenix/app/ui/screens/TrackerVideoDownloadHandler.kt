/*
 * Adapts downloadTrackerVideo into a one-argument callback that takes a video. The online flag,
 * scope, snackbar host, API service and encrypted store are bound when the handler is built.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerRelatedVideoDto
import xyz.syrenix.app.data.video.EncryptedVideoStore

private class TrackerVideoDownloadHandler(
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val api: T20ApiService,
    private val encryptedStore: EncryptedVideoStore,
) : (TrackerRelatedVideoDto) -> Unit {
    override fun invoke(v: TrackerRelatedVideoDto) {
        downloadTrackerVideo(
            isOnline = isOnline,
            scope = scope,
            snackbarHostState = snackbarHostState,
            api = api,
            encryptedStore = encryptedStore,
            video = v,
        )
    }
}
