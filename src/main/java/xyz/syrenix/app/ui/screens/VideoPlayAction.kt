/*
 * Click handler that asks the API for playback permission on a video and, if granted, downloads it
 * into encrypted offline storage, reporting each outcome in a snackbar. Checks run in order: a
 * blank auth token opens login, being offline shows a message, and only then is the network work
 * launched on the given scope.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.video.EncryptedVideoStore

internal class VideoPlayAction(
private val prefs: UserPrefsState,
private val onOpenLogin: () -> Unit,
private val isOnline: Boolean,
private val scope: CoroutineScope,
private val snackbarHostState: SnackbarHostState,
private val api: T20ApiService,
private val video: VideoEntity,
private val encryptedStore: EncryptedVideoStore
) : () -> Unit {
    override fun invoke() {
        if (prefs.authToken.isBlank()) { onOpenLogin(); return }
        if (!isOnline) {
            scope.launch { showOfflineSaveInternetMessage(snackbarHostState) }
            return
        }
        scope.launch {
            try {
                val resp = api.getVideoPlayback(video.id)
                val body = resp.body()
                // All four conditions must hold. A successful response with allowed false or a
                // blank URL falls through to the server's message.
                if (resp.isSuccessful && body != null && body.allowed && !body.downloadUrl.isNullOrBlank()) {
                    // Download encrypted file.
                    val out = encryptedStore.downloadEncrypted(video.id, body.downloadUrl)
                    // Only isSuccess is checked, so any failure detail from the store is dropped
                    // for a generic message.
                    if (out.isSuccess) {
                        snackbarHostState.showSnackbar("✅ এনক্রিপ্টেড অফলাইন সেভ সম্পন্ন!")
                    } else {
                        snackbarHostState.showSnackbar("ডাউনলোড ব্যর্থ হয়েছে।")
                    }
                    return@launch
                }
                snackbarHostState.showSnackbar(body?.message ?: "ডাউনলোড অনুমতি নেই (কোর্স ভর্তি প্রয়োজন)।")
            } catch (_: Exception) {
                snackbarHostState.showSnackbar("ডাউনলোড ত্রুটি হয়েছে।")
            }
        }
    }
}
