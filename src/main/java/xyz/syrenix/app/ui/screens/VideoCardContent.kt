/*
 * Draws one video's card in the list: a thumbnail, a badge row, the title, a description preview,
 * watch progress, an optional download progress bar, action buttons, the exam gate and an AI
 * question button. All data arrives as parameters, and the card keeps no state of its own. It only
 * reads and writes the shared MutableState holders: loadingVideoId disables the play button, and
 * activeExamTarget is set when the exam opens. Click handlers come from OpenVideoAction,
 * DeleteOfflineVideoAction and VideoPlayAction. Those handlers receive the scope, snackbar host,
 * store and api that this card passes in.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.ui.components.plainTextPreview
import xyz.syrenix.app.ui.theme.t20Emerald
import xyz.syrenix.app.ui.theme.t20Indigo
import xyz.syrenix.app.ui.theme.t20Rose

// Content of a single video card in the videos list.
@Composable
internal fun VideoCardContent(
    video: VideoEntity,
    dlProgress: Int?,
    isCompleted: Boolean,
    scope: CoroutineScope,
    watchPct: Int,
    onAskT20Ai: (T20AiVideoContext) -> Unit,
    isOfflineSaved: Boolean,
    isPrivate: Boolean,
    subjectLabel: String?,
    store: EncryptedVideoStore,
    bestScore: Double?,
    watermarkDefault: String?,
    prefs: UserPrefsState,
    onOpenLogin: () -> Unit,
    isOnline: Boolean,
    api: T20ApiService,
    context: Context,
    loadingVideoId: MutableState<Int?>,
    activePlayer: MutableState<ActiveProtectedVideo?>,
    snackbarHostState: SnackbarHostState,
    activeExamTarget: MutableState<VideoExamLaunchTarget?>
) {
    Column {
        // If thumbnail is null, the image URL is built from youtubeId; for example, id "abc"
        // yields the hqdefault URL for "abc". If both are null, thumb is null and no image is
        // drawn. A blank but non-null thumbnail does not fall back to youtubeId; the blank check
        // below simply skips the image.
        val thumb = video.thumbnail
            ?: video.youtubeId?.let { "https://img.youtube.com/vi/$it/hqdefault.jpg" }
        if (!thumb.isNullOrBlank()) {
            AsyncImage(
                model = thumb,
                contentDescription = video.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
            )
        }
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The three when blocks for background, text and text color all test
                // isOfflineSaved before isPrivate. A saved private video therefore gets the
                // emerald download badge. If the order changed in one block only, the badge color
                // and label would stop matching.
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = when {
                        isOfflineSaved -> t20Emerald.copy(alpha = 0.15f)
                        isPrivate -> t20Indigo.copy(alpha = 0.14f)
                        else -> t20Rose.copy(alpha = 0.12f)
                    }
                ) {
                    Text(
                        when {
                            // getDownloadedSizeMb is called during composition, so it runs again
                            // on every recomposition of a saved card.
                            isOfflineSaved -> "🔒 ডাউনলোড · ${store.getDownloadedSizeMb(video.id)}"
                            isPrivate -> "🔒 নিজস্ব ভিডিও"
                            else -> "🎬 ক্লাস ভিডিও"
                        },
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        color = when {
                            isOfflineSaved -> t20Emerald
                            isPrivate -> t20Indigo
                            else -> t20Rose
                        },
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The subject chip appears only when the label is non-null and not blank.
                subjectLabel?.takeIf { it.isNotBlank() }?.let { label ->
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant
                    ) {
                        VideoSubjectLabel(label)
                    }
                }
                // The weighted spacer takes the leftover width, which pushes the duration text to
                // the right end of the row.
                Spacer(Modifier.weight(1f))
                // The duration is hidden only when it is null; a value of 0 is still shown.
                if (video.durationMinutes != null) {
                    Text(
                        "⏱️ ${video.durationMinutes} মি.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            Text(
                video.title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )
            if (!video.description.isNullOrBlank()) {
                Text(
                    plainTextPreview(video.description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // watchPct is printed as given, without clamping, so a value above 100 appears
                    // in the text as is.
                    Text(
                        if (isCompleted) "✅ ভিডিও দেখা সম্পন্ন ($watchPct%)" else "🎬 দেখা হয়েছে: $watchPct%",
                        style = MaterialTheme.typography.labelSmall,
                        color = if (isCompleted) t20Emerald else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold
                    )
                    // Formatting with "%.0f" rounds to a whole number, so 87.5 becomes 88.
                    // Locale.US keeps the digits and formatting the same whatever the device
                    // locale is.
                    bestScore?.let { score ->
                        Text(
                            "🏆 MCQ স্কোর: ${String.format(Locale.US, "%.0f", score)}%",
                            style = MaterialTheme.typography.labelSmall,
                            color = t20Indigo,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                }
                // The percentage is divided by 100 and clamped to 0..1. For example, 120 gives
                // 1.2, which is clamped to 1.0, so the bar is full while the text above says 120%.
                LinearProgressIndicator(
                    progress = { (watchPct / 100f).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(3.dp)),
                    color = if (isCompleted) t20Emerald else t20Indigo,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant
                )
            }
            // A non-null dlProgress means a download is under way. It shows this bar and also
            // disables the download button further down.
            dlProgress?.let { progress ->
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    LinearProgressIndicator(
                        progress = { (progress / 100f).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                        color = t20Emerald
                    )
                    Text(
                        "এনক্রিপ্টেড ডাউনলোড হচ্ছে: $progress%",
                        style = MaterialTheme.typography.labelSmall,
                        color = t20Emerald,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The receiver passed here is this Row's scope, which the action can use for
                // layout inside the button row.
                Button(
                    // A saved copy plays first, then a private stream, then the public link.
                    onClick = OpenVideoAction(isOfflineSaved, video, watermarkDefault, isPrivate, prefs, onOpenLogin, isOnline, scope, this, activePlayer, snackbarHostState, api, loadingVideoId, context),
                    modifier = Modifier.weight(1f),
                    enabled = loadingVideoId.value != video.id,
                    shape = RoundedCornerShape(12.dp)
                ) {
                    VideoActionLabel(isOfflineSaved)
                }
                // The second button exists only for private videos that allow offline download. It
                // deletes the saved copy if one exists; otherwise it starts the download through
                // VideoPlayAction.
                if (isPrivate && video.allowOfflineDownload) {
                    if (isOfflineSaved) {
                        OutlinedButton(
                            onClick = DeleteOfflineVideoAction(store, video, scope, snackbarHostState),
                            shape = RoundedCornerShape(12.dp)
                        ) { Text("🗑️ থেকে মুছুন", maxLines = 2, softWrap = true) }
                    } else {
                        FilledTonalButton(
                            onClick = VideoPlayAction(prefs, onOpenLogin, isOnline, scope, snackbarHostState, api, video, store),
                            enabled = dlProgress == null,
                            shape = RoundedCornerShape(12.dp)
                        ) { Text("📥 ডাউনলোড", maxLines = 2, softWrap = true) }
                    }
                }
            }
            // The exam unlocks only through isCompleted, not through watchPct. Clicking it stores
            // video.toExamTarget() in the shared activeExamTarget, so whatever observes that
            // holder can react.
            if (isCompleted) {
                Button(
                    onClick = { activeExamTarget.value = video.toExamTarget() },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = t20Emerald, contentColor = Color.White),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // With a best score, the label shows the rounded score for a retake; without
                    // one, it shows the first-attempt label.
                    Text(bestScore?.let { "🏆 পুনরায় পরীক্ষা দিন (স্কোর: ${String.format(Locale.US, "%.0f", it)}%)" } ?: "🏆 MCQ পরীক্ষা দিন")
                }
            } else {
                // The locked state is a clickable Surface instead of a disabled button.
                // showSnackbar is a suspend function, so it is launched in the passed scope.
                Surface(
                    onClick = {
                        scope.launch {
                            snackbarHostState.showSnackbar("ভিডিওটি সম্পূর্ণ দেখুন — শেষ হলে MCQ পরীক্ষা আনলক হবে")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
                ) {
                    Row(
                        modifier = Modifier.padding(10.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The locked hint repeats the current watch percentage so the user can see
                        // how far along they are.
                        Text(
                            "🔒 MCQ পরীক্ষা — ভিডিও শেষ হলে আনলক হবে (দেখা হয়েছে: ${watchPct}%)",
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
            // This button is always shown, whatever the download or completion state. It passes
            // only the video id and title to onAskT20Ai.
            OutlinedButton(
                onClick = {
                    onAskT20Ai(
                        T20AiVideoContext(
                            videoId = video.id,
                            videoTitle = video.title
                        )
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) { Text("💬 T20 AI কে জিজ্ঞাসা করুন") }
        }
    }
}
