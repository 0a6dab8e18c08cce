/*
 * Draws the body of the T20 AI chat screen from state that the caller owns and passes in as
 * MutableState fields. Each recomposition picks one of three layouts: a login prompt when the auth
 * token is blank, the admin conversation inbox, or a chat thread with its input bar. Which one
 * shows depends on activeMode ("admin" or "student") and on activeAdminConvId; a non-null id in
 * admin mode opens that conversation's thread instead of the inbox. Queued offline payloads are
 * shown after the server messages in the same list, filtered to the thread being viewed. Child
 * composables get the same state objects and can change them directly.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.audio.T20VoicePlayer
import xyz.syrenix.app.data.audio.T20VoiceRecorder
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminConvSummaryDto
import xyz.syrenix.app.data.remote.T20AiAdminConversationsResponse
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiChatResponse
import xyz.syrenix.app.data.remote.T20AiMessageDto
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.QueuedT20AiPayload
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Body of the T20 AI chat screen: a login prompt when signed out, otherwise
 * the moderator mode toggle, the admin conversation inbox, or the chat
 * thread (student thread or an opened admin conversation) with its input bar.
 */
internal class T20AiScreenBodyContent(
    val prefs: UserPrefsState,
    val onOpenLogin: () -> Unit,
    val canModerate: MutableState<Boolean>,
    val activeAdminConvId: MutableState<Int?>,
    val activeMode: MutableState<String>,
    val adminInbox: MutableState<T20AiAdminConversationsResponse?>,
    val activeVidCtx: MutableState<T20AiVideoContext?>,
    val adminFilter: MutableState<String>,
    val loadingAdmin: MutableState<Boolean>,
    val adminConvDetail: MutableState<T20AiAdminDetailResponse?>,
    val chatData: MutableState<T20AiChatResponse?>,
    val queuedMessages: MutableState<List<QueuedT20AiPayload>>,
    val voicePlayer: T20VoicePlayer,
    val context: Context,
    val scope: CoroutineScope,
    val api: T20ApiService,
    val dao: T20Dao,
    val isOnline: Boolean,
    val loadingChat: MutableState<Boolean>,
    val playingUrl: MutableState<String?>,
    val approvingDraftId: MutableState<Int?>,
    val fullScreenImageUrl: MutableState<String?>,
    val snackbarHostState: SnackbarHostState,
    val editingDraft: MutableState<T20AiMessageDto?>,
    val editDraftBody: MutableState<String>,
    val editDraftNote: MutableState<String>,
    val editDraftAttachment: MutableState<PickedAttachment?>,
    val pendingAttachment: MutableState<PickedAttachment?>,
    val isRecording: MutableState<Boolean>,
    val cancelVoiceHint: MutableState<Boolean>,
    val recordSeconds: MutableIntState,
    val messageInput: MutableState<String>,
    val audioPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val haptics: HapticFeedback,
    val voiceRecorder: T20VoiceRecorder,
    val takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    val cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val showAttachSheet: MutableState<Boolean>,
    val pendingCameraFile: MutableState<File?>,
    val sending: MutableState<Boolean>
) {
    // Lays out one vertical column and chooses its content from the current state values, so any
    // write to these MutableState fields re-runs the choice. The padding argument is the
    // scaffold's inner padding and is applied before imePadding.
    @Composable
operator fun invoke(padding: PaddingValues) {
        // imePadding lifts the whole column, including the input bar at its bottom, above the
        // on-screen keyboard.
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding()
        ) {
            // A blank token, including an empty string, counts as signed out, and none of the
            // mode, inbox or thread UI below is composed.
            if (prefs.authToken.isBlank()) {
                // The action button only calls onOpenLogin; this class does not change the token
                // itself.
                T20EmptyStateCard(
                    title = "T20 AI টিউটর চ্যাট ব্যবহার করতে লগইন করুন",
                    message = "ভয়েস, ছবি, ফাইল বা টেক্সটে যেকোনো প্রশ্ন করুন — T20 AI এবং অভিজ্ঞ টিচার যাচাই করে এই চ্যাটেই উত্তর দিবেন!",
                    icon = androidx.compose.material.icons.Icons.Default.AutoAwesome,
                    actionLabel = "লগইন / অ্যাকাউন্ট খুলুন",
                    onAction = onOpenLogin
                )
            } else {
                // ── Mode toggle (moderators only, only when NOT inside a thread) ──
                if (canModerate.value && activeAdminConvId.value == null) {
                    // Both chips take weight(1f), so they split the row width equally whatever
                    // their labels are.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface)
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Selecting a chip only writes the mode string; the branches below react
                        // to it on the next recomposition. activeAdminConvId is not touched here,
                        // but this row is hidden whenever a conversation is open.
                        FilterChip(
                            selected = activeMode.value == "admin",
                            onClick = { activeMode.value = "admin" },
                            label = {
                                T20AiScreenInboxTitle(adminInbox).t20AiScreenInboxTitle()
                            },
                            modifier = Modifier.weight(1f)
                        )
                        // The student chip sets mode "student", which sends the body to the
                        // chat-thread branch with chatData as its source.
                        FilterChip(
                            selected = activeMode.value == "student",
                            onClick = { activeMode.value = "student" },
                            label = {
                                StudentChipLabel()
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // The divider is inside the moderator condition, so it appears only together
                    // with the toggle row.
                    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.16f))
                }

                // ── Video context banner (student mode only) ─────────────────────────────
                if (activeMode.value == "student" && activeVidCtx.value != null) {
                    // The banner needs both student mode and a non-null video context; in admin
                    // mode it is hidden even if a context is set.
                    Surface(Modifier.fillMaxWidth(), color = T20Indigo.copy(alpha = 0.12f)) {
                        // The banner gets the state object itself rather than its current value.
                        VideoContextBanner(activeVidCtx)
                    }
                }

                // ── Admin filter bar + conversation list ─────────────────────────────────
                if (activeMode.value == "admin" && activeAdminConvId.value == null) {
                    // Filter bar
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each pair is a filter key and its chip label. Tapping a chip stores only
                        // the key ("all", "pending" or "mine") in adminFilter. This class does not
                        // load or filter conversations by that key itself.
                        listOf("all" to "সব চ্যাট", "pending" to "⏳ অনুমোদন বাকি", "mine" to "আমার অ্যাসাইন").forEach { (key, label) ->
                            FilterChip(
                                selected = adminFilter.value == key,
                                onClick = { adminFilter.value = key },
                                label = { Text(label) }
                            )
                        }
                    }

                    // The spinner shows only while loading with no inbox yet, so a reload keeps
                    // the previous list on screen instead of blanking it.
                    if (loadingAdmin.value && adminInbox.value == null) {
                        // fillMaxSize centres the spinner in the space left below the filter bar.
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    } else {
                        // A null inbox and an inbox with no conversations are treated the same
                        // way.
                        val convs = adminInbox.value?.conversations ?: emptyList()
                        // This case is reached when loading has finished with nothing, or while
                        // loading with an inbox already present but empty.
                        if (convs.isEmpty()) {
                            T20EmptyStateCard(
                                title = "এখনো কোনো শিক্ষার্থীর প্রশ্ন নেই",
                                message = "শিক্ষার্থীরা প্রশ্ন করলে বা স্টাডি ট্র্যাকার সাবমিট করলে সাথে সাথে এখানে চলে আসবে।",
                                icon = androidx.compose.material.icons.Icons.AutoMirrored.Filled.Chat
                            )
                        } else {
                            // weight(1f) makes the list take the height left in the column after
                            // the filter bar, so it scrolls instead of pushing past the screen.
                            LazyColumn(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth(),
                                contentPadding = PaddingValues(14.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // The lambda passed as the key reads each conversation's id, so
                                // item identity follows the conversation when the inbox reorders
                                // or refreshes. AdminConvItemContent gets activeAdminConvId, the
                                // state whose non-null value switches this body to the thread
                                // branch.
                                items(convs.size, key = AdminConvItemKey({ (it as T20AiAdminConvSummaryDto).id }, convs), contentType = AdminConvContentType(AdminConvNullContentType, convs)) { index ->
                                    AdminConvItemContent(convs, activeAdminConvId)(this, index)
                                }
                            }
                        }
                    }
                } else {
                    // ── Chat thread (student mode or admin conv detail) ───────────────────
                    val isAdminDetail = activeMode.value == "admin" && activeAdminConvId.value != null
                    // Any state other than admin mode without an open conversation lands here, so
                    // a mode string other than "admin" also shows the student thread.
                    val filteredMessages: List<T20AiMessageDto> = if (isAdminDetail) {
                        // An open admin conversation shows its detail messages, and stays empty
                        // until adminConvDetail is loaded.
                        adminConvDetail.value?.messages ?: emptyList()
                    } else {
                        // Student mode shows chatData messages, or an empty list while chatData is
                        // null.
                        chatData.value?.messages ?: emptyList()
                    }

                    // Filter queued to only show those matching the current mode/thread
                    val currentQueued = remember(queuedMessages.value, isAdminDetail, activeAdminConvId.value) {
                        // The filter runs again only when the queue, the thread kind or the open
                        // conversation id changes. Example: with a student payload and an admin
                        // reply for conversation 7 queued, conversation 7 shows just the reply,
                        // conversation 9 shows nothing, and student mode shows just the student
                        // payload.
                        queuedMessages.value.filter { q ->
                            if (isAdminDetail) {
                                // Admin replies are matched to a thread by conversationId, so a
                                // reply queued for another conversation stays hidden here.
                                q.isAdminReply && q.conversationId == activeAdminConvId.value
                            } else {
                                // In student mode every payload that is not an admin reply is
                                // shown, whatever its conversationId.
                                !q.isAdminReply
                            }
                        }
                    }

                    // One list state serves both threads, because the same LazyColumn is reused
                    // whichever source feeds it.
                    val listState = rememberLazyListState()
                    // Keyed on the two counts, the effect restarts only when an item is added or
                    // removed, not when an existing message changes.
                    LaunchedEffect(filteredMessages.size, currentQueued.size) {
                        // The empty check means the scroll is skipped when there is nothing to
                        // show.
                        if (filteredMessages.isNotEmpty() || currentQueued.isNotEmpty()) {
                            // Queued items come after the server messages, so the last item's
                            // index is the sum of both counts minus one. Example: 5 messages and 2
                            // queued give index 6.
                            listState.animateScrollToItem((filteredMessages.size + currentQueued.size - 1).coerceAtLeast(0))
                        }
                    }

                    // weight(1f) gives the message area all the height not used by the banners and
                    // the input bar below it.
                    Box(
                        Modifier
                            .weight(1f).fillMaxWidth()
                            .background(
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.32f)
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Either loading flag shows the spinner, but only when there is nothing at
                        // all to show. Once messages or queued items exist, they stay visible
                        // during a reload.
                        if ((loadingChat.value || loadingAdmin.value) && filteredMessages.isEmpty() && currentQueued.isEmpty()) {
                            // The spinner is centred through the Box scope's align rather than by
                            // the Box's TopStart alignment.
                            CircularProgressIndicator(
                                modifier = Modifier.align(Alignment.Center)
                            )
                        } else if (filteredMessages.isEmpty() && currentQueued.isEmpty()) {
                            // This welcome block appears when loading is done and both the server
                            // and queued lists are empty.
                            Column(
                                Modifier
                                    .align(Alignment.Center)
                                    .padding(28.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The 64dp circle clipped from the Box gives the icon a tinted
                                // round backdrop.
                                Box(
                                    Modifier
                                        .size(64.dp)
                                        .clip(CircleShape)
                                        .background(T20Indigo.copy(alpha = 0.12f)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The content description is null, so this icon is treated as
                                    // decoration.
                                    Icon(androidx.compose.material.icons.Icons.Default.AutoAwesome, null, modifier = Modifier.size(34.dp), tint = T20Indigo)
                                }
                                // This heading and the hint below are static text that does not
                                // depend on the mode.
                                Text("T20 AI টিউটর চ্যাটে স্বাগতম!", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                                // Centred text keeps the multi-line hint aligned under the centred
                                // icon.
                                Text(
                                    "লিখে, ছবি/ফাইল দিয়ে অথবা নিচের 🎙️ মাইক বাটন চাপ দিয়ে ধরে রেখে (WhatsApp-এর মতো) প্রশ্ন করুন। অফলাইনেও মেসেজ পাঠালে নেট এলেই অটো চলে যাবে!",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        } else {
                            // Passing listState here ties this list to the auto-scroll effect
                            // above.
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = listState,
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // Server items use keys prefixed "srv_" and queued items use "q_",
                                // so a message id equal to a local id cannot clash. LazyColumn
                                // rejects duplicate keys. The item content is given isAdminDetail,
                                // so the same code draws both thread kinds.
                                items(filteredMessages.size, key = T20AiScreenItemKeyAt({ "srv_" + (it as T20AiMessageDto).id }, filteredMessages)::invoke, contentType = T20AiScreenContentTypeAt(T20AiScreenContentType::invoke, filteredMessages)::invoke) { index ->
                                    T20AiScreenItemContent(filteredMessages, isAdminDetail, voicePlayer, context, scope, api, prefs, dao, isOnline, playingUrl, approvingDraftId, fullScreenImageUrl, snackbarHostState, activeAdminConvId, queuedMessages, loadingAdmin, adminConvDetail, editingDraft, editDraftBody, editDraftNote, editDraftAttachment)(this, index)
                                }

                                // Queued items are keyed by their localId, which has to be unique
                                // across the filtered queue for the list to accept the keys.
                                items(currentQueued.size, key = { "q_" + currentQueued[it].localId }) { index ->
                                    QueuedT20AiItemContent(currentQueued, voicePlayer, playingUrl)(this, index)
                                }
                            }
                        }
                    }

                    // ── Pending review badge (student mode only, above input) ───────
                    if (!isAdminDetail) {
                        // The value is read into a local so the null check and the flag read use
                        // the same snapshot.
                        val data = chatData.value
                        // A null chatData shows no badge; the badge is never shown while an admin
                        // conversation is open.
                        if (data != null && data.hasPendingReview) {
                            // The amber tint sets this banner apart from the indigo attachment
                            // preview and the recording strip.
                            Surface(Modifier.fillMaxWidth(), color = T20Amber.copy(alpha = 0.16f)) {
                                // The badge has no parameters, so its text is fixed.
                                PendingReviewBadge()
                            }
                        }
                    }

                    // ── Pending attachment preview ───────────────────────────────────────────
                    pendingAttachment.value?.let { att ->
                        Surface(Modifier.fillMaxWidth(), color = T20Indigo.copy(alpha = 0.10f)) {
                            // The row gets the pendingAttachment state as well as its value, so it
                            // can change the pending attachment itself.
                            AttachmentRowContent(att, pendingAttachment)
                        }
                    }

                    // ── Recording indicator ──────────────────────────────────────────────
                    if (isRecording.value) {
                        // The strip turns rose while cancelVoiceHint is true and emerald
                        // otherwise. The flag is read on every recomposition, so the colour
                        // follows it.
                        Surface(Modifier.fillMaxWidth(), color = if (cancelVoiceHint.value) T20Rose.copy(alpha = 0.18f) else T20Emerald.copy(alpha = 0.14f)) {
                            // The timer row reads recordSeconds as an int state, so it recomposes
                            // as the recorder updates the count.
                            RecordingTimerRow(recordSeconds, cancelVoiceHint)
                        }
                    }

                    // ── Input bar ────────────────────────────────────────────────────────────
                    val hasText = messageInput.value.isNotBlank() || pendingAttachment.value != null
                    // The bar gets both tonal and shadow elevation, which marks it off from the
                    // tinted message area above.
                    Surface(
                        Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.surface,
                        tonalElevation = 3.dp,
                        shadowElevation = 6.dp
                    ) {
                        // hasText is true for non-blank text or any pending attachment. Input of
                        // only spaces with no attachment gives false. The bar is given the thread
                        // kind and the conversation id along with the same shared state, and the
                        // trailing call composes it.
                        T20AiInputBar(hasText, prefs, onOpenLogin, activeMode, activeVidCtx, scope, context, dao, isOnline, api, canModerate, audioPermLauncher, haptics, voiceRecorder, takePictureLauncher, cameraPermLauncher, showAttachSheet, messageInput, isAdminDetail, pendingCameraFile, snackbarHostState, sending, pendingAttachment, activeAdminConvId, queuedMessages, loadingAdmin, adminConvDetail, chatData, loadingChat, isRecording, cancelVoiceHint)()
                    }
                }
            }
        }
    }
}
