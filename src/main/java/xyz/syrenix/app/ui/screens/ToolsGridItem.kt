/*
 * Composable that shows the tools grid and turns a chosen tool into the shared activeSheet value.
 * Choosing the AI coach can also start a coroutine in the caller's scope that fetches the recovery
 * plan, stores it in aiRecovery and caches it through OfflineSyncStore under a fixed key.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerAiRecoveryResponse
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.data.sync.OfflineSyncStore

@Composable
internal fun ToolsGridItem(
    plan: TrackerPlanDto,
    onOpenFocusShield: () -> Unit,
    isOnline: Boolean,
    scope: CoroutineScope,
    api: T20ApiService,
    dao: T20Dao,
    activeSheet: MutableState<ActiveToolSheet?>,
    aiRecovery: MutableState<TrackerAiRecoveryResponse?>,
) {
    // Keyed on isOnline, scope, api and dao, so the lambda is rebuilt when the online flag
    // changes. The two state holders are captured as first passed.
    val onSheetSelected = remember(isOnline, scope, api, dao) {
        { sheet: ActiveToolSheet ->
            activeSheet.value = sheet
            // The AI coach sheet loads its recovery plan once, only when online
            if (sheet == ActiveToolSheet.AI_COACH && aiRecovery.value == null && isOnline) {
                scope.launch {
                    try {
                        val response = api.getTrackerAiRecovery(0)
                        // Only a successful response with a body updates state and cache;
                        // otherwise aiRecovery stays null, so a later selection of the AI coach
                        // fetches again.
                        if (response.isSuccessful && response.body() != null) {
                            aiRecovery.value = response.body()
                            OfflineSyncStore.saveCache(dao, "tracker_ai_recovery", response.body()!!)
                        }
                    } catch (e: Exception) {
                        // The recovery plan stays unloaded when the request fails
                    }
                }
            }
        }
    }
    ToolsGridSection(
        plan = plan,
        onOpenFocusShield = onOpenFocusShield,
        onSheetSelected = onSheetSelected
    )
}
