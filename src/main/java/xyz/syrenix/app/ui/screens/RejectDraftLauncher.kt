/*
 * Callable object that rejects the AI draft attached to one message. When invoked, it starts a
 * coroutine on the given scope and calls the reject endpoint. On success it shows a snackbar and,
 * if an admin conversation is open, reloads that thread through refreshAdminThread. A thrown
 * exception shows a failure snackbar instead. A response that is not successful shows nothing.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiMessageDto
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.QueuedT20AiPayload

internal class RejectDraftLauncher(
    private val scope: CoroutineScope,
    private val msg: T20AiMessageDto,
    private val api: T20ApiService,
    private val snackbarHostState: SnackbarHostState,
    private val approvingDraftId: MutableState<Int?>,
    private val activeAdminConvId: MutableState<Int?>,
    private val prefs: UserPrefsState,
    private val isOnline: Boolean,
    private val dao: T20Dao,
    private val queuedMessages: MutableState<List<QueuedT20AiPayload>>,
    private val loadingAdmin: MutableState<Boolean>,
    private val adminConvDetail: MutableState<T20AiAdminDetailResponse?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Marks this message's id as in flight before the request. The finally block resets it
            // to null on every path: success, unsuccessful response or exception.
            approvingDraftId.value = msg.id
            try {
                val resp = api.rejectT20AiDraft(msg.id)
                if (resp.isSuccessful) {
                    snackbarHostState.showSnackbar("ড্রাফট বাতিল করা হয়েছে।")
                    // The refresh runs only when an admin conversation id is set. It reuses the
                    // constructor's shared state objects for that conversation.
                    activeAdminConvId.value?.let { convId ->
                        refreshAdminThread(
                            prefs, scope, isOnline, dao, api, queuedMessages,
                            loadingAdmin, adminConvDetail, convId, true
                        )
                    }
                }
            } catch (_: Exception) {
                // showSnackbar suspends until the snackbar is dismissed, so approvingDraftId stays
                // set until then.
                snackbarHostState.showSnackbar("ড্রাফট বাতিল করা যায়নি।")
            } finally {
                approvingDraftId.value = null
            }
        }
    }
}
