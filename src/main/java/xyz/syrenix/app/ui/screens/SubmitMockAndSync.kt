/*
 * Records the result of a finished offline mock test. When online and signed in, it first tries to
 * upload the result and, on success, reloads the dashboard through loadDashboard. Otherwise, or if
 * the upload fails, it queues the same request in OfflineSyncStore. It then patches any loaded
 * dashboard optimistically and caches the patched copy.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerMockSubmitResponse
import xyz.syrenix.app.data.remote.TrackerOfflineMockSubmitRequest
import xyz.syrenix.app.data.remote.TrackerTaskDto
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.focus.LocalUsageSnapshot

suspend fun submitMockAndSync(
    result: TrackerMockSubmitResponse,
    durationSec: Int,
    isOnline: Boolean,
    prefs: UserPrefsState,
    dao: T20Dao,
    offlineMock: Pair<TrackerTaskDto?, List<McqQuestionEntity>>,
    api: T20ApiService,
    scope: CoroutineScope,
    context: Context,
    dashboard: MutableState<TrackerDashboardResponse?>,
    dashboardCachedAt: MutableState<Long?>,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    localUsageSnap: MutableState<LocalUsageSnapshot?>
) {
    // Only totals and duration go to the server. For example, 20 questions, 15 correct and 600
    // seconds.
    val request = TrackerOfflineMockSubmitRequest(result.totalQuestions, result.correctCount, durationSec)
    var success = false
    if (isOnline && prefs.authToken.isNotBlank()) {
        // runCatching turns an exception into null, and a response that is not isSuccessful leaves
        // success false. Either way the submission falls through to the queue.
        runCatching { api.submitOfflineTrackerMock(offlineMock.first!!.id, request) }.getOrNull()?.let { if (it.isSuccessful) success = true }
    }
    if (success) {
        loadDashboard(prefs, scope, dao, isOnline, api, context, dashboard, dashboardCachedAt, isLoading, errorMsg, localUsageSnap)
        return
    }
    // Queue the submission for a later sync and update the cached dashboard optimistically.
    OfflineSyncStore.enqueueAction(dao, "TRACKER_OFFLINE_MOCK", offlineMock.first!!.id.toString(), request)
    // With no dashboard loaded, the action stays queued but no optimistic update or cache write
    // happens.
    val current = dashboard.value ?: return
    val updated = OfflineSyncStore.applyOptimisticMockResult(current, offlineMock.first!!.id, result.scorePercent, result.passed)
    dashboard.value = updated
    OfflineSyncStore.saveCache(dao, "tracker_dashboard", updated)
}
