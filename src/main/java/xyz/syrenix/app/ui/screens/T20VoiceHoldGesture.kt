/*
 * Turns a press-and-hold into a voice message. Login and microphone permission are checked first,
 * then the recorder starts and horizontal drag is tracked until release. The clip is then either
 * discarded, rejected, or passed to sendChatMessage. isRecording and cancelVoiceHint are shared UI
 * state set while the finger is down and cleared before any outcome. Most other parameters are
 * only forwarded to sendChatMessage.
 */
package xyz.syrenix.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.audio.T20VoiceRecorder
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiChatResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.QueuedT20AiPayload

internal suspend fun PointerInputScope.voiceHoldGesture(
    prefs: UserPrefsState,
    onOpenLogin: () -> Unit,
    context: Context,
    audioPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    haptics: HapticFeedback, voiceRecorder: T20VoiceRecorder, scope: CoroutineScope,
    snackbarHostState: SnackbarHostState, isRecording: MutableState<Boolean>,
    cancelVoiceHint: MutableState<Boolean>, messageInput: MutableState<String>,
    pendingAttachment: MutableState<PickedAttachment?>, activeMode: MutableState<String>,
    activeAdminConvId: MutableState<Int?>, activeVidCtx: MutableState<T20AiVideoContext?>,
    isOnline: Boolean, api: T20ApiService, dao: T20Dao,
    queuedMessages: MutableState<List<QueuedT20AiPayload>>, sending: MutableState<Boolean>,
    loadingAdmin: MutableState<Boolean>, adminConvDetail: MutableState<T20AiAdminDetailResponse?>,
    chatData: MutableState<T20AiChatResponse?>, loadingChat: MutableState<Boolean>,
    canModerate: MutableState<Boolean>,
) {
    awaitEachGesture {
        // requireUnconsumed = false lets a press start recording even if another modifier already
        // consumed the down event.
        val down = awaitFirstDown(requireUnconsumed = false)
        // On a blank token the gesture ends at once, and awaitEachGesture waits for every pointer
        // to lift before it handles the next press.
        if (prefs.authToken.isBlank()) {
            onOpenLogin()
            return@awaitEachGesture
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // The permission result is not awaited here, so after granting the user has to press
            // again.
            audioPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return@awaitEachGesture
        }
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        // A null from start() is treated as failure to begin recording, so no recording state is
        // set.
        if (voiceRecorder.start() == null) {
            scope.launch { showFirstNotice(snackbarHostState) }
            return@awaitEachGesture
        }
        isRecording.value = true
        cancelVoiceHint.value = false
        // Only the x offset matters, so vertical movement never affects cancelling.
        val startX = down.position.x
        var didCancel = false
        while (true) {
            val event = awaitPointerEvent()
            // If the original pointer no longer appears in the event, the loop ends as if the
            // finger were released.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) break
            val dx = change.position.x - startX
            // Sliding far enough to the left cancels the recording on release.
            didCancel = dx < -140f
            // didCancel is recomputed on every move, so the last position decides. For example, dx
            // = -150 cancels, but sliding back to dx = -100 restores sending.
            cancelVoiceHint.value = didCancel
        }
        // Both flags are cleared before branching, so the UI resets whether the clip is discarded,
        // rejected or sent.
        isRecording.value = false
        cancelVoiceHint.value = false
        if (didCancel) {
            voiceRecorder.stopAndDiscard()
            scope.launch { showSecondNotice(snackbarHostState) }
            return@awaitEachGesture
        }
        val result = voiceRecorder.stopAndSave()
        // Rejects a missing result, a missing file, a file of 500 bytes or less, or a duration
        // below 1. A quick tap that yields a 0 duration is refused here.
        if (result == null || !result.first.exists() || result.first.length() <= 500L || result.second < 1) {
            // runCatching keeps a failed delete from stopping the notice that follows.
            runCatching { result?.first?.delete() }
            scope.launch { showThirdNotice(snackbarHostState) }
            return@awaitEachGesture
        }
        // text is empty because the audio file alone carries the message.
        sendChatMessage(
            prefs = prefs,
            onOpenLogin = onOpenLogin,
            scope = scope,
            text = "",
            messageInput = messageInput,
            pendingAttachment = pendingAttachment,
            activeMode = activeMode,
            activeAdminConvId = activeAdminConvId,
            activeVidCtx = activeVidCtx,
            isOnline = isOnline,
            api = api,
            snackbarHostState = snackbarHostState,
            dao = dao,
            context = context,
            queuedMessages = queuedMessages,
            sending = sending,
            loadingAdmin = loadingAdmin,
            adminConvDetail = adminConvDetail,
            chatData = chatData,
            loadingChat = loadingChat,
            canModerate = canModerate,
            audioFile = result.first,
            audioDurationSec = result.second,
        )
    }
}
