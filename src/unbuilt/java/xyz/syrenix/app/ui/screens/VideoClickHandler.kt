/*
 * Decides what happens when a video row is tapped. A video saved offline opens in protected mode
 * from local storage. A private video needs a login token and a network connection before its
 * playback request is made. Any other video is handed to an outside app that can view its URL. The
 * handler shares state with the screen through activePlayer, which it sets to the video to play,
 * and loadingVideoId, which marks the video being fetched. The request runs in the supplied
 * coroutine scope, so invoke returns before it finishes.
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

private class VideoClickHandler(
    private val isOfflineSaved: Boolean,
    private val v: VideoEntity,
    private val watermarkDefault: String,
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
): () -> Unit {
    override fun invoke() {
        // Branch order matters: an offline copy is checked first, so a saved private video plays
        // with no token and no network.
        when {
            // Offline mode passes no stream URL and uses the default watermark, since no server
            // response supplies one.
            isOfflineSaved -> activePlayer.value =
                ActiveProtectedVideo(
                    v.id,
                    v.title,
                    streamUrl = null,
                    offlineMode = true,
                    watermarkText = watermarkDefault,
                    courseId = v.subjectId,
                    chapterId = v.chapterId,
                )

            isPrivate -> {
                // A blank token is taken as not logged in, so the login screen opens and no
                // request is sent.
                if (prefs.authToken.isBlank()) {
                    onOpenLogin()
                    return
                }
                if (!isOnline) {
                    scope.launch {
                        snackbarHostState.showSnackbar("প্রথমবার দেখতে বা ডাউনলোড করতে ইন্টারনেট প্রয়োজন।")
                    }
                    return
                }
                scope.launch {
                    // The mark is set before the request and cleared in finally, so it is removed
                    // on success, on refusal and on an exception alike.
                    loadingVideoId.value = v.id
                    try {
                        val res = api.getVideoPlayback(v.id)
                        val body = res.body()
                        // The video plays only when the response succeeds, the server allows it
                        // and the stream URL is not blank. Otherwise the server's message is
                        // shown, or a fixed text if the body or its message is null.
                        if (res.isSuccessful && body?.allowed == true && !body.streamUrl.isNullOrBlank()) {
                            activePlayer.value = ActiveProtectedVideo(
                                id = v.id,
                                title = v.title,
                                streamUrl = body.streamUrl,
                                offlineMode = false,
                                watermarkText = body.watermarkText,
                                courseId = v.subjectId,
                                chapterId = v.chapterId,
                            )
                        } else {
                            snackbarHostState.showSnackbar(
                                body?.message ?: "এই প্রাইভেট ক্লাসটি দেখতে কোর্সে ভর্তি থাকতে হবে।",
                            )
                        }
                    } catch (_: Exception) {
                        // Any exception from the request or from reading its result shows a
                        // generic snackbar instead of reaching the caller.
                        snackbarHostState.showSnackbar("ভিডিও লোড করা যায়নি।")
                    } finally {
                        loadingVideoId.value = null
                    }
                }
            }

            else -> {
                // A direct URL takes precedence. Otherwise a YouTube id is appended after the
                // watch query, so id abc ends the URL with v=abc. With neither, nothing happens.
                val url = v.videoUrl
                    ?: v.youtubeId?.let { "https://www.youtube.com/watch?v=$it" }
                if (!url.isNullOrBlank()) {
                    // runCatching swallows a failure to start the activity, such as no app
                    // handling the intent, so the tap then has no visible effect.
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
            }
        }
    }
}
