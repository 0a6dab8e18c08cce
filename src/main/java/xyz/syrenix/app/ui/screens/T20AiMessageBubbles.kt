/*
 * Draws the chat's message bubbles and the helpers they use. T20AiMessageBubble renders one server
 * message. It shows the sender label, video reference, body, voice note, transcript, attachment,
 * draft approval state, moderation buttons and time. QueuedOfflineBubble renders a payload still
 * waiting in the offline queue. Both bubbles use VoiceRow, which only passes its source back to
 * onPlayVoice. The caller owns the playing and approving state and passes it in as flags.
 * ShowSnackbarAction wraps a scope and a snackbar host as a plain (String) -> Unit callback for
 * click handlers, which can't call suspend functions themselves.
 */
package xyz.syrenix.app.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.remote.T20AiMessageDto
import xyz.syrenix.app.data.sync.QueuedT20AiPayload
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

/** Shows a message in the screen's snackbar host from a click handler. */
internal class ShowSnackbarAction(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String) -> Unit {
    /**
     * Each call starts its own coroutine. While one snackbar is showing, later calls wait in the
     * host's queue.
     */
    override fun invoke(msg: String) {
        scope.launch { snackbarHostState.showSnackbar(msg) }
    }
}

/** "yyyy-MM-dd HH:mm:ss" (or ISO with T) from the server as "dd MMM, hh:mm a"; other text as given. */
internal fun formatTime(raw: String?): String {
    // Null or blank input gives an empty label rather than the raw value.
    if (raw.isNullOrBlank()) return ""
    // A 'T' separator becomes a space and the text is cut to 16 characters, so
    // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm". Seconds and any zone suffix are dropped,
    // and the time is read in the device's default time zone. Unparseable text is returned as
    // given.
    val parsed = runCatching {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(raw.replace('T', ' ').take(16))
    }.getOrNull() ?: return raw
    // Locale.US keeps English month names and AM/PM whatever the device language is.
    return SimpleDateFormat("dd MMM, hh:mm a", Locale.US).format(parsed)
}

/**
 * One server message: the question, the teacher's reply or the T20 AI draft, with its voice note,
 * image or file. In an admin thread a pending draft carries approve, edit and reject buttons.
 */
@Composable
internal fun T20AiMessageBubble(
    message: T20AiMessageDto,
    isAdminThread: Boolean,
    isVoicePlaying: Boolean,
    isApproving: Boolean,
    onPlayVoice: (String) -> Unit,
    onDismissImage: (String) -> Unit,
    onShowSnackbar: (String) -> Unit,
    onApprove: () -> Unit,
    onEdit: () -> Unit,
    onReject: () -> Unit,
) {
    val context = LocalContext.current
    // A message is an AI draft when its sender role is "ai"; drafts are never counted as mine.
    val isDraft = message.senderRole == "ai"
    // The student's own questions sit on the right of the student thread, the staff's replies on
    // the right of an admin thread.
    val mine = if (isAdminThread) message.senderRole != "student" && !isDraft else message.senderRole == "student"
    // A pending draft is tinted amber even when the message is mine; other messages that are mine
    // get indigo, and the rest use the plain surface color.
    val color = when {
        isDraft && message.approvalStatus == "pending" -> T20Amber.copy(alpha = 0.16f)
        mine -> T20Indigo.copy(alpha = 0.14f)
        else -> MaterialTheme.colorScheme.surface
    }
    // Messages that are mine sit on the right and the others on the left.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
        // The 300dp cap keeps long messages from filling the whole row.
        Surface(shape = RoundedCornerShape(16.dp), color = color, modifier = Modifier.widthIn(max = 300.dp)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Drafts, students and staff each get their own label. A blank sender name falls
                // back to a default for students and staff.
                Text(
                    when {
                        isDraft -> "🤖 T20 AI"
                        message.senderRole == "student" -> message.senderName.ifBlank { "শিক্ষার্থী" }
                        else -> "👩‍🏫 ${message.senderName.ifBlank { "T20 টিচার" }}"
                    },
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (isDraft) T20Indigo else MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The video title shows with an m:ss timestamp when there is one. For example, 125
                // seconds becomes " (2:05)".
                message.videoTitle?.let { title ->
                    val at = message.videoTimestampSec?.let { " (%d:%02d)".format(it / 60, it % 60) } ?: ""
                    Text("🎬 $title$at", fontSize = 11.sp, color = T20Indigo)
                }
                // A blank body draws nothing, so voice-only or file-only messages have no empty
                // text line.
                message.body?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                // A remote voice URL goes to VoiceRow; the caller's onPlayVoice decides how to
                // play it.
                message.voiceUrl?.let { VoiceRow(it, isVoicePlaying, message.voiceDurationSec, onPlayVoice) }
                // The transcript shows in quotes and italics below the voice row, only when it
                // isn't blank.
                message.transcript?.takeIf { it.isNotBlank() }?.let {
                    Text("“$it”", fontSize = 12.sp, fontStyle = FontStyle.Italic)
                }
                // Images are shown inline, cropped to at most 220dp high, and a tap passes the URL
                // to onDismissImage. Other files show a named row instead.
                message.attachmentUrl?.let { url ->
                    if (message.attachmentIsImage) {
                        AsyncImage(
                            model = url,
                            contentDescription = message.attachmentName,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 220.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .clickable { onDismissImage(url) },
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // A tap opens the file URL with ACTION_VIEW in whatever app handles it.
                        Row(
                            Modifier.clickable {
                                // Only ActivityNotFoundException is caught here; it shows a
                                // snackbar when no app can open the file.
                                try {
                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                } catch (e: ActivityNotFoundException) {
                                    onShowSnackbar("ফাইলটি খোলার মতো অ্যাপ পাওয়া যায়নি।")
                                }
                            },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Icon(Icons.Default.Description, null, Modifier.size(20.dp), tint = T20Indigo)
                            // Without a name, a generic file label is shown.
                            Text(message.attachmentName ?: "ফাইল", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // The approval line shows only for pending, approved and rejected drafts; any
                // other status shows nothing.
                if (isDraft) {
                    when (message.approvalStatus) {
                        "pending" -> Text("⏳ টিচারের অনুমোদনের অপেক্ষায়", fontSize = 11.sp, color = T20Amber)
                        "approved" -> Text("✅ যাচাই করেছেন: ${message.approvedByName ?: "T20 টিচার"}", fontSize = 11.sp, color = T20Emerald)
                        "rejected" -> Text("❌ বাতিল করা হয়েছে", fontSize = 11.sp, color = T20Rose)
                    }
                }
                // Moderation buttons show only in an admin thread and only for pending drafts.
                // While isApproving is set, a spinner replaces them so an action can't be started
                // twice.
                if (isAdminThread && isDraft && message.approvalStatus == "pending") {
                    if (isApproving) {
                        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            TextButton(onClick = onApprove) { Text("✅ অনুমোদন", fontSize = 12.sp) }
                            TextButton(onClick = onEdit) { Text("✏️ এডিট", fontSize = 12.sp) }
                            TextButton(onClick = onReject) { Text("❌ বাতিল", fontSize = 12.sp, color = T20Rose) }
                        }
                    }
                }
                // The server's timeLabel wins; otherwise createdAt goes through formatTime.
                Text(
                    message.timeLabel ?: formatTime(message.createdAt),
                    fontSize = 10.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/** A message written offline that waits in the pending queue; its voice note plays from the file. */
@Composable
internal fun QueuedOfflineBubble(
    payload: QueuedT20AiPayload,
    isPlaying: Boolean,
    onPlayVoice: (String) -> Unit,
) {
    // Queued messages always sit on the right with an amber tint, setting them apart from sent
    // bubbles.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Surface(shape = RoundedCornerShape(16.dp), color = T20Amber.copy(alpha = 0.12f), modifier = Modifier.widthIn(max = 300.dp)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The body is shown as stored; sendChatMessage already stores blank text as null.
                payload.body?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                // Here the source is the local file path from the queue, not a URL, so VoiceRow
                // plays it from the file.
                payload.voiceFilePath?.let { VoiceRow(it, isPlaying, payload.voiceDurationSec, onPlayVoice) }
                // Only the attachment's name is shown; there is no image preview for queued files.
                payload.attachmentName?.let { Text("📎 $it", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                Text("⏳ অফলাইনে সেভ • নেট এলেই পাঠানো হবে", fontSize = 10.sp, color = T20Amber)
            }
        }
    }
}

/** A voice message's play/stop button and its length; [source] is its URL or its queued file. */
@Composable
private fun VoiceRow(source: String, isPlaying: Boolean, durationSec: Int, onPlayVoice: (String) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Play and stop both call onPlayVoice with the same source; isPlaying only changes the
        // icon and its description.
        IconButton(onClick = { onPlayVoice(source) }, modifier = Modifier.size(36.dp)) {
            Icon(
                if (isPlaying) Icons.Default.Stop else Icons.Default.PlayArrow,
                if (isPlaying) "ভয়েস থামান" else "ভয়েস শুনুন",
                tint = T20Emerald
            )
        }
        // The length is shown as the whole number of seconds it was given, with no minute
        // formatting.
        Text("🎙️ ভয়েস • $durationSec সেকেন্ড", fontSize = 12.sp)
    }
}
