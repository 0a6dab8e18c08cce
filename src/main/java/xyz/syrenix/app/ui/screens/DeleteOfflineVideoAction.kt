/*
 * Deletes a video's offline copy when invoked as a plain function, then reports the deletion
 * through a snackbar on the given scope.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.video.EncryptedVideoStore

internal class DeleteOfflineVideoAction(
    private val encryptedStore: EncryptedVideoStore,
    private val v: VideoEntity,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        encryptedStore.deleteOfflineVideo(v.id)
        // showSnackbar suspends, so it runs in a new coroutine; the deletion itself has already
        // finished synchronously by this point.
        scope.launch { snackbarHostState.showSnackbar("অফলাইন ভিডিও মুছে ফেলা হয়েছে।") }
    }
}
