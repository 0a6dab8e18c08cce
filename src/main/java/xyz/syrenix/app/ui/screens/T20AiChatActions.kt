/*
 * Sends a student question or admin reply, and reloads the chat state that the screen holds in
 * MutableState fields. sendChatMessage builds one QueuedT20AiPayload and sends it through the same
 * sendPendingAction path the offline flush uses. If it can't send, it stores the payload with
 * OfflineSyncStore. Either way it then reloads the admin thread or the student chat. Every loader
 * first reloads queuedMessages from the dao, before the token and online checks, so queued bubbles
 * show even offline. loadingAdmin is shared by the inbox load and, only with showSpinner, the
 * thread load.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.PendingSyncActionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminConversationsResponse
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiChatResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.sync.QueuedT20AiPayload
import xyz.syrenix.app.data.sync.sendPendingAction

/**
 * Sends the typed text with the picked attachment, or a recorded voice message (audioFile), as a
 * student question or, inside an open admin conversation, as the admin's reply. Offline, or when
 * the server can't be reached, the message is queued as a pending action that the shell's flush
 * sends once online.
 */
internal fun sendChatMessage(
    prefs: UserPrefsState,
    onOpenLogin: () -> Unit,
    scope: CoroutineScope,
    messageInput: MutableState<String>,
    pendingAttachment: MutableState<PickedAttachment?>,
    activeMode: MutableState<String>,
    activeAdminConvId: MutableState<Int?>,
    activeVidCtx: MutableState<T20AiVideoContext?>,
    isOnline: Boolean,
    api: T20ApiService,
    snackbarHostState: SnackbarHostState,
    dao: T20Dao,
    context: Context,
    queuedMessages: MutableState<List<QueuedT20AiPayload>>,
    sending: MutableState<Boolean>,
    loadingAdmin: MutableState<Boolean>,
    adminConvDetail: MutableState<T20AiAdminDetailResponse?>,
    chatData: MutableState<T20AiChatResponse?>,
    loadingChat: MutableState<Boolean>,
    canModerate: MutableState<Boolean>,
    text: String = messageInput.value,
    audioFile: File? = null,
    audioDurationSec: Int = 0,
) {
    // Without a token nothing is built or cleared: the login screen opens and the typed text and
    // attachment stay in the input.
    if (prefs.authToken.isBlank()) {
        onOpenLogin()
        return
    }
    // Text that is only whitespace counts as no body, so "  " becomes null.
    val body = text.trim().ifBlank { null }
    // A voice message goes on its own; typed text and a picked attachment wait for the send button.
    val attachment = if (audioFile == null) pendingAttachment.value else null
    // With nothing to send, this returns before any input is cleared or any coroutine starts.
    if (body == null && attachment == null && audioFile == null) return
    // The message is an admin reply only when the mode is "admin" and a conversation is open;
    // otherwise it goes as a student message.
    val adminConvId = if (activeMode.value == "admin") activeAdminConvId.value else null
    // Only student messages carry the video context.
    val vid = if (adminConvId == null) activeVidCtx.value else null
    // conversationId falls back to the loaded chat's id, or to 0 when no chat has been loaded yet.
    val payload = QueuedT20AiPayload(
        isAdminReply = adminConvId != null,
        conversationId = adminConvId ?: chatData.value?.conversationId ?: 0,
        body = body,
        voiceFilePath = audioFile?.absolutePath,
        voiceDurationSec = audioDurationSec,
        attachmentFilePath = attachment?.file?.absolutePath,
        attachmentName = attachment?.displayName,
        attachmentMime = attachment?.mimeType,
        videoId = vid?.videoId,
        videoTitle = vid?.videoTitle,
        videoTimestampSec = vid?.timestampSec,
        subjectId = vid?.subjectId?.takeIf { it > 0 },
        chapterId = vid?.chapterId,
    )
    // The input is cleared before the request so the bubble seems sent at once. A voice send
    // leaves typed text and a picked attachment alone, matching how attachment is chosen above.
    if (audioFile == null) {
        messageInput.value = ""
        pendingAttachment.value = null
    }
    // The action type also picks which reload runs after the send.
    val actionType = if (payload.isAdminReply) OfflineSyncStore.ACTION_T20AI_ADMIN_REPLY else OfflineSyncStore.ACTION_T20AI_STUDENT_MSG
    scope.launch {
        // The finally block resets this flag even if queueing throws.
        sending.value = true
        var notice: String? = null
        try {
            // The same request the flush makes for a queued message; a thrown error means no network.
            val sent = if (isOnline) {
                // runCatching turns any thrown error into a failure, which is treated as no
                // network. A returned false means the server answered but refused the message.
                runCatching {
                    sendPendingAction(
                        PendingSyncActionEntity(
                            actionType = actionType,
                            endpointKey = payload.conversationId.toString(),
                            payloadJson = OfflineSyncStore.gson.toJson(payload),
                            createdAtMs = payload.createdAtMs,
                        ),
                        api,
                    )
                }
            } else {
                // Offline, no request is made and the null sends the payload into the queue
                // branch.
                null
            }
            when {
                // The conversation id is the queue's endpoint key. The local files are kept
                // because the queued payload refers to them by path. The queued list is reloaded
                // so the new message shows as a pending bubble.
                sent == null || sent.isFailure -> {
                    OfflineSyncStore.enqueueAction(dao, actionType, payload.conversationId.toString(), payload)
                    queuedMessages.value = OfflineSyncStore.getQueuedT20AiMessages(dao)
                    notice = "📴 মেসেজটি সেভ হয়েছে • নেট এলেই অটো সেন্ড হবে"
                }
                // Only after a confirmed send are the queue-folder copies of the voice note and
                // attachment deleted.
                sent.getOrDefault(false) -> {
                    runCatching { audioFile?.delete() }
                    runCatching { attachment?.file?.delete() }
                }
                else -> {
                    // On a refusal, the text and attachment come back only if the user hasn't
                    // typed or picked something new meanwhile. The files weren't deleted, so a
                    // restored attachment still points to a real file.
                    if (audioFile == null) {
                        if (messageInput.value.isEmpty()) messageInput.value = text
                        if (pendingAttachment.value == null) pendingAttachment.value = attachment
                    }
                    notice = "মেসেজ পাঠানো যায়নি। আবার চেষ্টা করুন।"
                }
            }
        } finally {
            sending.value = false
        }
        // The reload runs after every outcome, so the thread and the queued list match what just
        // happened.
        if (payload.isAdminReply) {
            refreshAdminThread(prefs, scope, isOnline, dao, api, queuedMessages, loadingAdmin, adminConvDetail, payload.conversationId, false)
        } else {
            // This reads the video context as it is now, which may differ from the vid captured
            // when the payload was built.
            loadT20AiChat(prefs, isOnline, api, dao, activeVidCtx.value, chatData, loadingChat, canModerate, queuedMessages)
        }
        // showSnackbar suspends until the snackbar is dismissed, so it comes last to avoid
        // delaying the reload.
        notice?.let { snackbarHostState.showSnackbar(it) }
    }
}

/** Reloads the queued messages and, online, the student's thread (only the video's, with one). */
internal suspend fun loadT20AiChat(
    prefs: UserPrefsState,
    isOnline: Boolean,
    api: T20ApiService,
    dao: T20Dao,
    videoContext: T20AiVideoContext?,
    chatData: MutableState<T20AiChatResponse?>,
    loadingChat: MutableState<Boolean>,
    canModerate: MutableState<Boolean>,
    queuedMessages: MutableState<List<QueuedT20AiPayload>>,
) {
    // The queue is read before the token and online checks, so offline this is the only thing that
    // updates.
    queuedMessages.value = OfflineSyncStore.getQueuedT20AiMessages(dao)
    if (prefs.authToken.isBlank() || !isOnline) return
    loadingChat.value = true
    try {
        // A null videoId asks for the thread without a video filter.
        val res = api.getT20AiChat(videoId = videoContext?.videoId)
        val data = res.body()
        // An error status, a null body or a thrown exception leaves the previous chat data in
        // place.
        if (res.isSuccessful && data != null) {
            chatData.value = data
            // Moderation is allowed when the server says so or when the local prefs mark the user
            // as admin or AI moderator.
            canModerate.value = data.canModerate || prefs.isAdmin || prefs.canModerateAi
        }
    } catch (_: Exception) {
    } finally {
        loadingChat.value = false
    }
}

/** Reloads the admin inbox for the current filter; without force, a load in progress is not repeated. */
internal fun refreshAdminInbox(
    prefs: UserPrefsState,
    isOnline: Boolean,
    scope: CoroutineScope,
    dao: T20Dao,
    api: T20ApiService,
    loadingAdmin: MutableState<Boolean>,
    queuedMessages: MutableState<List<QueuedT20AiPayload>>,
    adminFilter: MutableState<String>,
    adminInbox: MutableState<T20AiAdminConversationsResponse?>,
    force: Boolean = false,
) {
    // This keeps two inbox loads from running at once; force skips the check.
    if (loadingAdmin.value && !force) return
    scope.launch {
        queuedMessages.value = OfflineSyncStore.getQueuedT20AiMessages(dao)
        // Returning here leaves loadingAdmin untouched, so an offline call never sets the spinner.
        if (prefs.authToken.isBlank() || !isOnline) return@launch
        loadingAdmin.value = true
        try {
            val res = api.getT20AiAdminConversations(adminFilter.value)
            // A successful response replaces the inbox with its body; a failure keeps the old
            // inbox.
            if (res.isSuccessful) adminInbox.value = res.body()
        } catch (_: Exception) {
        } finally {
            loadingAdmin.value = false
        }
    }
}

/** Reloads one admin conversation (and the queued replies); showSpinner marks it as loading. */
internal fun refreshAdminThread(
    prefs: UserPrefsState,
    scope: CoroutineScope,
    isOnline: Boolean,
    dao: T20Dao,
    api: T20ApiService,
    queuedMessages: MutableState<List<QueuedT20AiPayload>>,
    loadingAdmin: MutableState<Boolean>,
    adminConvDetail: MutableState<T20AiAdminDetailResponse?>,
    convId: Int,
    showSpinner: Boolean = false,
) {
    scope.launch {
        queuedMessages.value = OfflineSyncStore.getQueuedT20AiMessages(dao)
        if (prefs.authToken.isBlank() || !isOnline) return@launch
        // Without showSpinner, loadingAdmin is left alone. The send path uses that, so a thread
        // reload doesn't block refreshAdminInbox's guard.
        if (showSpinner) loadingAdmin.value = true
        try {
            val res = api.getT20AiAdminConversationDetail(convId)
            if (res.isSuccessful) adminConvDetail.value = res.body()
        } catch (_: Exception) {
        } finally {
            if (showSpinner) loadingAdmin.value = false
        }
    }
}
