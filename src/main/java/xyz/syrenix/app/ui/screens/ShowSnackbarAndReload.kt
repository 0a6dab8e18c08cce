/*
 * Shows a message in the snackbar and only then reloads the dashboard, handing every other
 * argument on to loadDashboard unchanged.
 */
package xyz.syrenix.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService

/**
 * Shows a snackbar, then reloads the dashboard.
 */
internal suspend fun showSnackbarAndReload(
    snackbarHostState: androidx.compose.material3.SnackbarHostState,
    msg: String,
    prefs: xyz.syrenix.app.data.local.UserPrefsState,
    scope: CoroutineScope,
    dao: T20Dao,
    isOnline: Boolean,
    api: T20ApiService,
    context: android.content.Context,
    dashboard: androidx.compose.runtime.MutableState<xyz.syrenix.app.data.remote.TrackerDashboardResponse?>,
    dashboardCachedAt: androidx.compose.runtime.MutableState<Long?>,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
    errorMsg: androidx.compose.runtime.MutableState<String?>,
    localUsageSnap: androidx.compose.runtime.MutableState<xyz.syrenix.app.focus.LocalUsageSnapshot?>,
) {
    // showSnackbar suspends until the snackbar is dismissed or times out, so the reload below
    // starts only after the message has gone.
    snackbarHostState.showSnackbar(msg)
    // Arguments follow loadDashboard's parameter order; the snackbar host and message are the only
    // ones not forwarded.
    loadDashboard(prefs, scope, dao, isOnline, api, context, dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap)
}
