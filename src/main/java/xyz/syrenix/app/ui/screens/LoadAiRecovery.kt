/*
 * Fetches tracker AI recovery data from the API and writes a successful response's body into the
 * receiving state holder.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerAiRecoveryResponse

private suspend fun MutableState<TrackerAiRecoveryResponse?>.loadAiRecovery(api: T20ApiService) {
    try {
        val response = api.getTrackerAiRecovery(1)
        // Non-successful responses skip the write, so the state keeps its earlier value.
        if (response.isSuccessful) {
            value = response.body()
        }
    } catch (e: Exception) {
        // Failures leave the previous recovery data in place.
    }
}
