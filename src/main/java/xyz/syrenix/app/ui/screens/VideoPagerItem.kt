/*
 * Renders one card of the home video pager and decides what a tap on it does. Downloaded videos
 * are placed straight into activeVideo. Private sources need a login token and a connection before
 * openOnlineVideo is launched in the given scope. Any other video is handed to an external app
 * through a view intent. The shared download set and activeVideo state are read here, and
 * loadingVideoId and activeVideo are also passed on to openOnlineVideo and VideoCardContent.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.remote.T20ApiService

internal class VideoPagerItem(
    private val prefs: UserPrefsState,
    private val isDark: Boolean,
    private val onOpenProfile: () -> Unit,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val api: T20ApiService,
    private val context: Context,
    private val homeVideos: State<List<VideoEntity>>,
    private val downloadedVideoIds: State<Set<Int>>,
    private val activeVideo: MutableState<HomeActiveVideo?>,
    private val snackbarHostState: SnackbarHostState,
    private val loadingVideoId: MutableState<Int?>,
    private val onAskT20Ai: (T20AiVideoContext) -> Unit,
) {
    @Composable
    operator fun invoke(page: Int) {
                    // page must be a valid index into the current homeVideos list, or this lookup
                    // throws.
                    val video = this.homeVideos.value[page]
                    // Only these two sourceType values count as private, so any other value takes
                    // the public branch when tapped.
                    val isPrivateVideo = video.sourceType == "r2_private" || video.sourceType == "local_private"
                    val downloaded = this.downloadedVideoIds.value.contains(video.id)
                    // The stored thumbnail wins. Otherwise a URL is built from youtubeId, and if
                    // both are missing thumbUrl is null.
                    val thumbUrl = video.thumbnail ?: video.youtubeId?.let { "https://img.youtube.com/vi/$it/hqdefault.jpg" }
                    // Email is preferred, then name. If both are blank, the fixed label is used.
                    val displayName = prefs.userEmail.ifBlank { prefs.userName.ifBlank { "SYRENIX Protected" } }
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = if (isDark) Color(0xFF131C31) else Color.White),
                        border = BorderStroke(1.dp, if (isDark) Color(0xFF233252) else Color(0xFFE2E8F0)),
                        onClick = {
                            if (downloaded) {
                                // The download check comes before the private check, so a
                                // downloaded private video opens even while offline or signed out.
                                activeVideo.value = HomeActiveVideo(
                                    video.id,
                                    video.title,
                                    null,
                                    true,
                                    displayName,
                                    video.subjectId,
                                    video.chapterId
                                )
                            } else if (isPrivateVideo) {
                                // Private sources need a signed-in user and a connection
                                if (prefs.authToken.isBlank()) {
                                    // With no token, the tap calls onOpenProfile instead of
                                    // loading anything.
                                    onOpenProfile()
                                } else if (!isOnline) {
                                    // onClick cannot suspend, so the snackbar call is launched in
                                    // scope.
                                    scope.launch { showSnackbarMessage(snackbarHostState, "You are offline") }
                                } else {
                                    // loadingVideoId and activeVideo are passed along, so
                                    // openOnlineVideo can update both shared states.
                                    scope.launch { openOnlineVideo(video, api, snackbarHostState, loadingVideoId, activeVideo) }
                                }
                            } else {
                                // A direct videoUrl is preferred over a watch URL built from
                                // youtubeId.
                                val publicUrl = video.videoUrl ?: video.youtubeId?.let { "https://www.youtube.com/watch?v=$it" }
                                // A missing or blank URL makes the tap do nothing. runCatching
                                // swallows failures from startActivity, such as no app being able
                                // to handle the URL.
                                if (!publicUrl.isNullOrBlank()) runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(publicUrl))) }
                            }
                        }
                    ) {
                        // The card body gets the same downloaded and private flags that decide the
                        // tap behaviour, so what is shown matches what a tap does.
                        VideoCardContent(thumbUrl, video, downloaded, isPrivateVideo, loadingVideoId, onAskT20Ai, isDark)
                    }
    }
}
