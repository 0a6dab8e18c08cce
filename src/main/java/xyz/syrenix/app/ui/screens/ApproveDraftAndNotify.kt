/*
 * Sends an edited draft reply for approval, using a multipart upload when an attachment is picked
 * and a plain request otherwise, then reports the outcome in a snackbar. approvingDraftId marks
 * the draft as in flight for the whole call. If an admin thread is open, a successful call reloads
 * it through refreshAdminThread.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiApproveRequest
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.QueuedT20AiPayload

internal suspend fun approveDraftAndNotify(
    targetId: Int,
    attVal: PickedAttachment?,
    api: T20ApiService,
    bodyVal: String,
    noteVal: String,
    snackbarHostState: androidx.compose.material3.SnackbarHostState,
    approvingDraftId: MutableState<Int?>,
    activeAdminConvId: MutableState<Int?>,
    prefs: UserPrefsState,
    scope: kotlinx.coroutines.CoroutineScope,
    isOnline: Boolean,
    dao: T20Dao,
    queuedMessages: MutableState<List<QueuedT20AiPayload>>,
    loadingAdmin: MutableState<Boolean>,
    adminConvDetail: MutableState<T20AiAdminDetailResponse?>
) {
    // Marks targetId as in flight before the request; the finally block resets it to null on every
    // exit, including errors and cancellation.
    approvingDraftId.value = targetId
    try {
        // In both branches a blank note becomes null, so text that is only whitespace, such as "
        // ", is never sent as a correction note.
        val response = if (attVal != null) {
            api.approveT20AiDraftMultipart(
                messageId = targetId,
                body = bodyVal.toPlainPart(),
                correctionNote = noteVal.takeIf { it.isNotBlank() }?.toPlainPart(),
                attachment = attVal.toAttachmentPart()
            )
        } else {
            api.approveT20AiDraft(
                messageId = targetId,
                body = T20AiApproveRequest(
                    body = bodyVal,
                    correctionNote = noteVal.takeIf { it.isNotBlank() }
                )
            )
        }
        // A non-successful HTTP response shows no snackbar and triggers no refresh; only thrown
        // exceptions reach the error snackbar.
        if (response.isSuccessful) {
            // runCatching stops a failed file delete from being reported as a failed approval.
            runCatching { attVal?.file?.delete() }
            // The server's message is preferred; the fixed text is used when the body or its
            // message is null.
            val msg = response.body()?.message ?: "✅ সংশোধিত উত্তর পাঠানো হয়েছে ও AI শিখেছে!"
            snackbarHostState.showSnackbar(msg)
            // refresh the open admin thread
            activeAdminConvId.value?.let { id ->
                refreshAdminThread(
                    prefs = prefs, scope = scope, isOnline = isOnline, dao = dao, api = api,
                    queuedMessages = queuedMessages, loadingAdmin = loadingAdmin,
                    adminConvDetail = adminConvDetail, convId = id, showSpinner = true
                )
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still stops instead of showing an error
        // snackbar; finally still runs.
        if (e is kotlinx.coroutines.CancellationException) throw e
        snackbarHostState.showSnackbar("❌ সংশোধিত উত্তর পাঠানো যায়নি: ${e.message ?: e.javaClass.simpleName}")
    }
    finally { approvingDraftId.value = null }
}
