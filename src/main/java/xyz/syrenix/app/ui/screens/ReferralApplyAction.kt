/*
 * Sends the trimmed friend code through api.applyReferralCode and reports the result in a
 * snackbar, writing back into Compose state that the screen shares. The applying flag is set
 * before the call and cleared in finally, so it is reset after success, a server error or an
 * exception alike.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import org.json.JSONObject
import xyz.syrenix.app.data.remote.ReferralApplyRequest
import xyz.syrenix.app.data.remote.ReferralSummaryResponse
import xyz.syrenix.app.data.remote.T20ApiService

class ReferralApplyAction(
    private val api: T20ApiService,
    private val snackbarHostState: SnackbarHostState,
    private val applying: MutableState<Boolean>,
    private val friendCodeInput: MutableState<String>,
    private val summary: MutableState<ReferralSummaryResponse?>,
) {
    suspend fun run() {
        applying.value = true
        try {
            val request = ReferralApplyRequest(friendCodeInput.value.trim())
            val response = api.applyReferralCode(request)
            val body = response.body()
            // Both an HTTP success and ok == true are needed; a 2xx reply whose ok is false, or
            // that has no body, falls through to the error path.
            if (response.isSuccessful && body?.ok == true) {
                // A null summary in the body keeps the current value instead of clearing it.
                summary.value = body.summary ?: summary.value
                friendCodeInput.value = ""
                // showSnackbar suspends until the snackbar is dismissed, so applying stays true
                // while the message is on screen.
                snackbarHostState.showSnackbar(body.message)
                return
            }
            // Server error message from the JSON error body, if any
            val errorMessage = runCatching { JSONObject(response.errorBody()?.string() ?: "").optString("message") }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "কোডটি সঠিক নয়।"
            snackbarHostState.showSnackbar(errorMessage)
        } catch (e: Exception) {
            snackbarHostState.showSnackbar("ইন্টারনেট সংযোগ পরীক্ষা করুন।")
        } finally {
            applying.value = false
        }
    }
}
