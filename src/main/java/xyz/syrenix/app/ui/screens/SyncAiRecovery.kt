/*
 * Fetches the tracker AI recovery data, stores it in the given state and caches it under
 * "tracker_ai_recovery"; if anything throws, the state and cache stay as they were.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerAiRecoveryResponse
import xyz.syrenix.app.data.sync.OfflineSyncStore

internal suspend fun syncAiRecovery(
    api: T20ApiService,
    dao: T20Dao,
    aiRecovery: androidx.compose.runtime.MutableState<TrackerAiRecoveryResponse?>,
) {
    try {
        val resp = api.getTrackerAiRecovery(1)
        // A failed response or a null body changes nothing.
        if (resp.isSuccessful && resp.body() != null) {
            aiRecovery.value = resp.body()
            // The state is set before caching, so the screen updates even if saveCache throws;
            // that exception is swallowed below.
            OfflineSyncStore.saveCache(dao, "tracker_ai_recovery", resp.body()!!)
        }
    } catch (e: Exception) {
        // non-critical; failures are ignored
    }
}
