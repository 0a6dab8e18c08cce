/*
 * Launches a coroutine that approves one AI draft through the API and, on success, shows the
 * server's message in a snackbar and reloads the admin conversation that is open at that moment.
 * The shared approvingDraftId holds this draft's id while the request runs and is cleared
 * afterwards, whatever the outcome.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiApproveRequest
import xyz.syrenix.app.data.remote.T20AiMessageDto
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.QueuedT20AiPayload

/**
 * Approves a pending AI draft, shows the server's message and refreshes the
 * active admin thread.
 */
internal class ApproveDraftAction(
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
    private val adminConvDetail: MutableState<T20AiAdminDetailResponse?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            approvingDraftId.value = msg.id
            try {
                val res = api.approveT20AiDraft(msg.id, T20AiApproveRequest())
                // A response that is not successful shows nothing; only a thrown exception reaches
                // the failure snackbar.
                if (res.isSuccessful) {
                    snackbarHostState.showSnackbar(res.body()?.message ?: "✅ অনুমোদিত!")
                    // This is read after the request finishes, not when the action is built, so a
                    // thread opened meanwhile is the one refreshed; if none is open, nothing
                    // reloads.
                    val convId = activeAdminConvId.value
                    if (convId != null) refreshAdminThread(prefs, scope, isOnline, dao, api, queuedMessages, loadingAdmin, adminConvDetail, convId, showSpinner = true)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancelling the scope stops the coroutine
                // instead of showing a failure message.
                if (e is CancellationException) throw e
                snackbarHostState.showSnackbar("❌ অনুমোদন ব্যর্থ: ${e.message ?: ""}")
            } finally {
                // This runs after success, failure or cancellation alike.
                approvingDraftId.value = null
            }
        }
    }
}
