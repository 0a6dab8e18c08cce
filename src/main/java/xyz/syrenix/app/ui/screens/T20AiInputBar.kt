/*
 * Builds the chat input bar: a rounded field area filling the row and, beside it, either a send
 * button or a press-and-hold voice button, chosen by showSendButton. T20AiInputBar implements a
 * composable function type, so the caller creates an instance and invokes it like any composable.
 * It owns no state of its own; every MutableState it receives is shared with the caller and
 * forwarded to T20AiInputRowContent, sendChatMessage or voiceHoldGesture, which read and update
 * them. Reading sending and recording inside invoke means changes to them recompose the button's
 * enabled state, size, colour and icon.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.audio.T20VoiceRecorder
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiChatResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.QueuedT20AiPayload
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Constructor parameters are kept only to be passed through. Plain values such as isOnline,
 * isAdminThread and showSendButton are fixed for the life of an instance, so a changed value needs
 * a new instance, while MutableState fields stay live and are read at each recomposition.
 */
internal class T20AiInputBar(
    private val showSendButton: Boolean,
    private val prefs: UserPrefsState,
    private val onOpenLogin: () -> Unit,
    private val activeMode: MutableState<String>,
    private val activeVidCtx: MutableState<T20AiVideoContext?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val dao: T20Dao,
    private val isOnline: Boolean,
    private val api: T20ApiService,
    private val canModerate: MutableState<Boolean>,
    private val audioPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val haptics: HapticFeedback,
    private val voiceRecorder: T20VoiceRecorder,
    private val takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val showAttachSheet: MutableState<Boolean>,
    private val messageInput: MutableState<String>,
    private val isAdminThread: Boolean,
    private val pendingCameraFile: MutableState<java.io.File?>,
    private val snackbarHostState: SnackbarHostState,
    private val sending: MutableState<Boolean>,
    private val pendingAttachment: MutableState<PickedAttachment?>,
    private val activeAdminConvId: MutableState<Int?>,
    private val queuedMessages: MutableState<List<QueuedT20AiPayload>>,
    private val loadingAdmin: MutableState<Boolean>,
    private val adminConvDetail: MutableState<T20AiAdminDetailResponse?>,
    private val chatData: MutableState<T20AiChatResponse?>,
    private val loadingChat: MutableState<Boolean>,
    private val recording: MutableState<Boolean>,
    private val cancelVoiceHint: MutableState<Boolean>,
) : @Composable () -> Unit {

    // Does only layout and handler wiring; all sending, recording and queueing work happens in the
    // helper functions it hands the shared state to.
    @Composable
    override fun invoke() {
        // With 8dp side padding and a 6dp gap, a 360dp-wide row leaves 360 − 16 − 6 − 48 = 290dp
        // for the field, shrinking to 284dp while the voice button grows to 54dp during recording.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) makes the field take all width the button does not use. The input content
            // receives the camera launchers, the attach sheet flag and the pending camera file, so
            // photo capture and attachment picking start from inside the field.
            Surface(
                Modifier.weight(1f),
                shape = RoundedCornerShape(24.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.25f)),
                content = { T20AiInputRowContent(context,takePictureLauncher,scope,cameraPermLauncher,showAttachSheet,messageInput,isAdminThread,pendingCameraFile,snackbarHostState) },
            )
            // Exactly one of the two buttons is drawn, so send and hold-to-record never appear
            // together.
            if (showSendButton) {
                // The click passes all chat, admin and queue state to sendChatMessage. Disabling
                // on sending.value stops a second tap from starting another send until sending is
                // set back to false.
                IconButton(
                    onClick = { sendChatMessage(prefs,onOpenLogin,scope,messageInput,pendingAttachment,activeMode,activeAdminConvId,activeVidCtx,isOnline,api,snackbarHostState,dao,context,queuedMessages,sending,loadingAdmin,adminConvDetail,chatData,loadingChat,canModerate) },
                    modifier = Modifier.size(48.dp).clip(CircleShape).background(T20Indigo),
                    enabled = !sending.value,
                    content = { SendIconContent(sending) },
                )
            } else {
                // Hold-to-record voice button; the press handler restarts when login, connectivity or thread changes
                Box(
                    Modifier
                        .size(if (recording.value) 54.dp else 48.dp)
                        .clip(CircleShape)
                        .background(if (recording.value) T20Rose else T20Emerald)
                        .pointerInput(
                            prefs.authToken,
                            isOnline,
                            activeMode.value,
                            activeAdminConvId.value,
                            block = { voiceHoldGesture(prefs,onOpenLogin,context,audioPermLauncher,haptics,voiceRecorder,scope,snackbarHostState,recording,cancelVoiceHint,messageInput,pendingAttachment,activeMode,activeAdminConvId,activeVidCtx,isOnline,api,dao,queuedMessages,sending,loadingAdmin,adminConvDetail,chatData,loadingChat,canModerate) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon switches to an equalizer shape while recording; its description
                    // text stays the same in both states.
                    Icon(
                        if (recording.value) Icons.Default.GraphicEq else Icons.Default.Mic,
                        "Hold to record voice",
                        Modifier.size(24.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}
