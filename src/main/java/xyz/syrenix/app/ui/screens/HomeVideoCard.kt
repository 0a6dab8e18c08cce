package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.ui.theme.t20Emerald
import xyz.syrenix.app.ui.theme.t20Indigo
import xyz.syrenix.app.ui.theme.t20Rose

/**
 * Body of a home video page (VideoPagerItem's Card handles the tap): thumbnail with a play mark or
 * a spinner while its stream link loads, the source badge, the title and the AI hand-off.
 */
@Composable
internal fun VideoCardContent(
    thumbUrl: String?,
    video: VideoEntity,
    downloaded: Boolean,
    isPrivateVideo: Boolean,
    loadingVideoId: MutableState<Int?>,
    onAskT20Ai: (T20AiVideoContext) -> Unit,
    isDark: Boolean,
) {
    Column {
        Box(
            Modifier
                .fillMaxWidth()
                .height(170.dp)
                .background(if (isDark) Color(0xFF0B1220) else Color(0xFFE2E8F0)),
            contentAlignment = Alignment.Center
        ) {
            if (!thumbUrl.isNullOrBlank()) {
                AsyncImage(
                    model = thumbUrl,
                    contentDescription = video.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().height(170.dp)
                )
            }
            if (loadingVideoId.value == video.id) {
                CircularProgressIndicator(modifier = Modifier.size(36.dp), color = Color.White)
            } else {
                Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.White, modifier = Modifier.size(44.dp))
            }
        }
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val badgeColor = when {
                    downloaded -> t20Emerald
                    isPrivateVideo -> t20Indigo
                    else -> t20Rose
                }
                Surface(shape = RoundedCornerShape(10.dp), color = badgeColor.copy(alpha = 0.14f)) {
                    Text(
                        when {
                            downloaded -> "🔒 ডাউনলোড"
                            isPrivateVideo -> "🔒 নিজস্ব ভিডিও"
                            else -> "🎬 ক্লাস ভিডিও"
                        },
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        color = badgeColor,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold
                    )
                }
                video.durationMinutes?.let {
                    Text("$it মিনিট", style = MaterialTheme.typography.labelSmall)
                }
            }
            Text(
                video.title.ifBlank { "Video Class" },
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            TextButton(onClick = {
                onAskT20Ai(T20AiVideoContext(video.id, video.title, video.subjectId, video.chapterId))
            }) { Text("T20 AI-কে জিজ্ঞেস করুন") }
        }
    }
}

/**
 * Fetches the private stream link for a home video and opens it in the player; the loading id is
 * cleared whatever the outcome.
 */
internal suspend fun openOnlineVideo(
    video: VideoEntity,
    api: T20ApiService,
    snackbarHostState: SnackbarHostState,
    loadingVideoId: MutableState<Int?>,
    activeVideo: MutableState<HomeActiveVideo?>,
) {
    loadingVideoId.value = video.id
    try {
        val response = api.getVideoPlayback(video.id)
        val body = response.body()
        if (response.isSuccessful && body != null && body.allowed && !body.streamUrl.isNullOrBlank()) {
            activeVideo.value = HomeActiveVideo(
                video.id,
                video.title,
                body.streamUrl,
                false,
                body.watermarkText.orEmpty(),
                video.subjectId,
                video.chapterId
            )
        } else {
            snackbarHostState.showSnackbar(body?.message ?: "এই প্রাইভেট ক্লাসটি দেখতে কোর্সে ভর্তি থাকতে হবে।")
        }
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("ভিডিও লোড করা যায়নি।")
    } finally {
        loadingVideoId.value = null
    }
}
