/*
 * Shows the tracker hero card for one list item and connects its fast-track toggle to a network
 * call. On success the call shows the server's message and then reloads the dashboard into the
 * shared state holders. The work runs in the scope passed in, not one tied to this item.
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

import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.focus.LocalUsageSnapshot

@Composable
private fun LazyItemScope.TrackerPlanItem(
    dto: TrackerPlanDto,
    scope: CoroutineScope,
    api: T20ApiService,
    prefs: UserPrefsState,
    isOnline: Boolean,
    context: Context,
    snackbarHostState: SnackbarHostState,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    localUsageSnap: MutableState<LocalUsageSnapshot?>,
    dashboard: MutableState<TrackerDashboardResponse?>
) {
    TrackerHeroCard(
        tracker = dto,
        onFastTrackToggle = remember(scope, api, prefs, isOnline, context) {
            {
                scope.launch {
                    try {
                        val res = api.toggleTrackerFastTrack()
                        if (res.isSuccessful) {
                            // The refetch below waits until this message is dismissed. A null body
                            // or message falls back to a generic notice, and a failure status
                            // skips both the message and the refetch.
                            snackbarHostState.showSnackbar(res.body()?.message ?: "আপডেট হয়েছে")
                            // Refetch dashboard
                            loadDashboard(prefs, isOnline, scope, context, api, isLoading, errorMsg, localUsageSnap, dashboard)
                        }
                    } catch (e: Exception) {
                        snackbarHostState.showSnackbar("পরিবর্তন করা যায়নি।")
                    }
                }
            }
        }
    )
}
