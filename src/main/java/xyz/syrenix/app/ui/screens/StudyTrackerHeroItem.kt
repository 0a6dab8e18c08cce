/*
 * Renders one lazy-list item: the tracker hero card for the given plan, wired to a fast-track
 * toggle. When online, the toggle first tries the server. If the call throws, the response is not
 * successful, or there is no connection, it queues an offline action and flips fastTrackEnabled in
 * the shared dashboard state and its cache. Otherwise it shows the server message and reloads the
 * dashboard through loadDashboard. The MutableState holders are shared with the enclosing screen,
 * so writes here change what that screen shows.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.focus.LocalUsageSnapshot

internal class StudyTrackerHeroItem(
    private val plan: TrackerPlanDto,
    private val scope: CoroutineScope,
    private val isOnline: Boolean,
    private val api: T20ApiService,
    private val prefs: UserPrefsState,
    private val dao: T20Dao,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val dashboard: MutableState<TrackerDashboardResponse?>,
    private val dashboardCachedAt: MutableState<Long?>,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val localUsageSnap: MutableState<LocalUsageSnapshot?>,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        // The callback is kept across recompositions until one of these keys changes; the state
        // holders are read only when it runs, so it sees their current values.
        val onToggleFastTrack: () -> Unit = remember(scope, isOnline, api, prefs, dao, context) {
            {
                scope.launch {
                    val response = if (isOnline) {
                        // runCatching turns a thrown network error into null, which sends it down
                        // the same queued path as being offline.
                        runCatching { api.toggleTrackerFastTrack() }.getOrNull()
                    } else {
                        null
                    }
                    if (response == null || !response.isSuccessful) {
                        // Queue the toggle for later sync and flip it in the cached dashboard right away.
                        OfflineSyncStore.enqueueAction(
                            dao,
                            "TRACKER_FAST_TRACK",
                            "fast_track",
                            mapOf("toggle" to true),
                        )
                        dashboard.value?.let { current ->
                            val updatedPlan = current.plan?.copy(fastTrackEnabled = !current.plan.fastTrackEnabled)
                            val updatedDashboard = current.copy(plan = updatedPlan)
                            dashboard.value = updatedDashboard
                            OfflineSyncStore.saveCache(dao, "tracker_dashboard", updatedDashboard)
                        }
                        snackbarHostState.showSnackbar("💾 Fast-Track অফলাইনে আপডেট হয়েছে — অনলাইন হলে সিঙ্ক হবে।")
                        return@launch
                    }
                    snackbarHostState.showSnackbar(response.body()?.message ?: "আপডেট হয়েছে")
                    // A successful toggle is not flipped locally; the dashboard is reloaded so it
                    // shows the server's state.
                    loadDashboard(prefs, scope, dao, isOnline, api, context, dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap)
                }
            }
        }
        TrackerHeroCard(plan, onToggleFastTrack)
    }
}
