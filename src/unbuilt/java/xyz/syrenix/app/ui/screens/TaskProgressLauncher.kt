/*
 * Sends a progress update for one task when called with an action, optional homework text and an
 * optional CQ score. It wraps the three values in a TrackerTaskProgressRequest and posts it under
 * the task's id. On success it shows the server's message, or a default one, and then reloads the
 * dashboard. The loading, error, usage-snapshot and dashboard states are passed through to
 * loadDashboard.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerTaskDto
import xyz.syrenix.app.data.remote.TrackerTaskProgressRequest
import xyz.syrenix.app.focus.LocalUsageSnapshot

/**
 * Launches the task-progress network call (and, on success, the follow-up
 * dashboard refresh) in a coroutine.
 */
internal class TaskProgressLauncher(
    private val scope: CoroutineScope,
    private val api: T20ApiService,
    private val task: TrackerTaskDto,
    private val snackbarHostState: SnackbarHostState,
    private val prefs: UserPrefsState,
    private val isOnline: Boolean,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val localUsageSnap: MutableState<LocalUsageSnapshot>,
    private val dashboard: MutableState<TrackerDashboardResponse?>,
) : (String, String?, Double?) -> Unit {
    override fun invoke(action: String, hwText: String?, cqScore: Double?) {
        scope.launch {
            try {
                val req = TrackerTaskProgressRequest(action, hwText, cqScore)
                val res = api.updateTrackerTaskProgress(task.id, req)
                // A non-successful response falls through silently: there is no snackbar and no
                // dashboard reload.
                if (res.isSuccessful) {
                    val msg = res.body()?.message ?: "✅ সম্পন্ন!"
                    snackbarHostState.showSnackbar(msg)
                    // Runs only after the suspending showSnackbar returns, so the reload waits
                    // until the message is dismissed or times out.
                    loadDashboard(prefs, isOnline, scope, context, api, isLoading, errorMsg, localUsageSnap, dashboard)
                }
            } catch (e: Exception) {
                // Any exception from the request, the snackbar or the loadDashboard call lands
                // here with one generic message.
                snackbarHostState.showSnackbar("আপডেট ব্যর্থ হয়েছে।")
            }
        }
    }
}
