/*
 * Decides how a tapped video opens, acting as a function that takes no arguments. An offline copy
 * goes straight to the protected player. A private video needs a login token and a connection, and
 * then asks the API for a playback URL in a coroutine. Any other video is handed to an outside
 * viewer by intent. The protected player is shown by writing an ActiveProtectedVideo into
 * activePlayer, and loadingVideoId marks the video whose request is still running.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.remote.T20ApiService

internal class OpenVideoAction(
    private val isOfflineSaved: Boolean,
    private val v: VideoEntity,
    private val watermarkDefault: String?,
    private val isPrivate: Boolean,
    private val prefs: UserPrefsState,
    private val onOpenLogin: () -> Unit,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val thisRow: RowScope,
    private val activePlayer: MutableState<ActiveProtectedVideo?>,
    private val snackbarHostState: SnackbarHostState,
    private val api: T20ApiService,
    private val loadingVideoId: MutableState<Int?>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // This is checked first, so an offline copy plays even without login or network; streamUrl
        // stays null and the default watermark is used.
        if (isOfflineSaved) {
            activePlayer.value =
                ActiveProtectedVideo(
                    videoId = v.id,
                    title = v.title,
                    streamUrl = null,
                    isOffline = true,
                    watermark = watermarkDefault,
                    subjectId = v.subjectId,
                    chapterId = v.chapterId,
                )
            return
        }
        if (isPrivate) {
            if (prefs.authToken.isBlank()) {
                onOpenLogin()
                return
            }
            if (!isOnline) {
                scope.launchNoInternetMessage(snackbarHostState)
                return
            }
            // The request runs asynchronously, so invoke returns at once and the caller only sees
            // the result through activePlayer or the snackbar.
            scope.launch {
                loadingVideoId.value = v.id
                try {
                    val response = api.getVideoPlayback(v.id)
                    val body = response.body()
                    // Playback opens only when all four checks hold; a successful reply with
                    // allowed false, for example, falls to the else branch and shows the server's
                    // message if one is given.
                    if (response.isSuccessful && body != null && body.allowed && !body.streamUrl.isNullOrBlank()) {
                        activePlayer.value =
                            ActiveProtectedVideo(
                                videoId = v.id,
                                title = v.title,
                                streamUrl = body.streamUrl,
                                isOffline = false,
                                watermark = body.watermarkText,
                                subjectId = v.subjectId,
                                chapterId = v.chapterId,
                            )
                    } else {
                        snackbarHostState.showSnackbar(body?.message ?: "এই প্রাইভেট ক্লাসটি দেখতে কোর্সে ভর্তি থাকতে হবে।")
                    }
                } catch (e: Exception) {
                    snackbarHostState.showSnackbar("ভিডিও লোড করা যায়নি।")
                } finally {
                    // Runs after success, failure and exception alike, so the loading marker is
                    // always cleared.
                    loadingVideoId.value = null
                }
            }
            return
        }

        // A direct videoUrl wins over youtubeId; with neither, url is null and the tap does
        // nothing.
        val url = v.videoUrl ?: v.youtubeId?.let { "https://www.youtube.com/watch?v=$it" }
        if (!url.isNullOrBlank()) {
            // runCatching silently drops a failure to start the activity, such as there being no
            // app that handles the link.
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }
}
