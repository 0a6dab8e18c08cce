/*
 * Renders one message row. It takes the message at the given index and works out whether its voice
 * is playing and whether it is being approved, using state shared by all rows. It then passes
 * those flags and remembered callback objects to T20AiMessageBubble. The MutableState holders come
 * from the caller and are either read here or handed to the action objects, so every row sees the
 * same playing URL, approving id and edit fields.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.audio.T20VoicePlayer
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiMessageDto
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.QueuedT20AiPayload

/**
 * Composable for main list item content, capturing all required dependencies explicitly.
 */
internal class T20AiScreenItemContent(
    private val items: List<T20AiMessageDto>,
    private val isAdminThread: Boolean,
    private val voicePlayer: T20VoicePlayer,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val api: T20ApiService,
    private val prefs: UserPrefsState,
    private val dao: T20Dao,
    private val isOnline: Boolean,
    private val playingUrl: MutableState<String?>,
    private val approvingDraftId: MutableState<Int?>,
    private val fullScreenImageUrl: MutableState<String?>,
    private val snackbarHostState: SnackbarHostState,
    private val activeAdminConvId: MutableState<Int?>,
    private val queuedMessages: MutableState<List<QueuedT20AiPayload>>,
    private val loadingAdmin: MutableState<Boolean>,
    private val adminConvDetail: MutableState<T20AiAdminDetailResponse?>,
    private val editingDraft: MutableState<T20AiMessageDto?>,
    private val editDraftBody: MutableState<String>,
    private val editDraftNote: MutableState<String>,
    private val editDraftAttachment: MutableState<PickedAttachment?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        val isAdmin = isAdminThread
        // The voice counts as playing only if it matches playingUrl and voiceUrl is non-null.
        // Without the null check, a message with no voice would show as playing whenever
        // playingUrl is null.
        val isSameUrl = playingUrl.value == dto.voiceUrl
        val isVoicePlaying = isSameUrl && dto.voiceUrl != null
        val approvingId = approvingDraftId.value
        // Only the row whose id equals the shared approvingDraftId is marked. A null id means no
        // approval is running, so every row gets false.
        val isApproving = approvingId != null && approvingId == dto.id

        val onPlayVoice = remember(voicePlayer) { VoiceClickHandler(voicePlayer, playingUrl) }
        // remember has no keys here, so the setter built on first composition is kept while this
        // item stays composed, even if a different fullScreenImageUrl holder is passed later.
        val onDismissImage = remember { FullScreenImageSetter(fullScreenImageUrl) }
        val onShowSnackbar = remember(coroutineScope, snackbarHostState) { ShowSnackbarAction(coroutineScope, snackbarHostState) }
        // The keys include dto and isOnline, so the approve action is rebuilt when the row's
        // message or connectivity changes. snackbarHostState and the state holders are not keys,
        // so replacing only those keeps the old captured instances.
        val onApprove = remember(coroutineScope, dto, api, prefs, dao, isOnline) {
            ApproveDraftAction(
                scope = coroutineScope,
                msg = dto,
                api = api,
                snackbarHostState = snackbarHostState,
                approvingDraftId = approvingDraftId,
                activeAdminConvId = activeAdminConvId,
                prefs = prefs,
                isOnline = isOnline,
                dao = dao,
                queuedMessages = queuedMessages,
                loadingAdmin = loadingAdmin,
                adminConvDetail = adminConvDetail
            )
        }
        // Keyed only on dto, so the edit-state holders captured on the first build for a message
        // are reused until the message changes.
        val onEdit = remember(dto) {
            StartEditAction(dto, editingDraft, editDraftBody, editDraftNote, editDraftAttachment)
        }
        // Built with the same arguments and keys as onApprove, so reject works on the same
        // approving id, queued-message list and admin-detail state.
        val onReject = remember(coroutineScope, dto, api, prefs, dao, isOnline) {
            RejectDraftLauncher(
                scope = coroutineScope,
                msg = dto,
                api = api,
                snackbarHostState = snackbarHostState,
                approvingDraftId = approvingDraftId,
                activeAdminConvId = activeAdminConvId,
                prefs = prefs,
                isOnline = isOnline,
                dao = dao,
                queuedMessages = queuedMessages,
                loadingAdmin = loadingAdmin,
                adminConvDetail = adminConvDetail
            )
        }

        T20AiMessageBubble(
            message = dto,
            isAdminThread = isAdmin,
            isVoicePlaying = isVoicePlaying,
            isApproving = isApproving,
            onPlayVoice = onPlayVoice,
            onDismissImage = onDismissImage,
            onShowSnackbar = onShowSnackbar,
            onApprove = onApprove,
            onEdit = onEdit,
            onReject = onReject
        )
    }
}
