/*
 * Sends one task's progress update to the server and, on failure, queues it for later sync and
 * patches the shown dashboard locally. The handler is itself a (status, homework link, quality)
 * callback, so it can be passed wherever that function type is expected. It shares screen state
 * through the MutableState holders: it writes the dashboard directly when offline, or hands every
 * holder to loadDashboard after a success.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerTaskDto
import xyz.syrenix.app.data.remote.TrackerTaskProgressRequest
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.focus.LocalUsageSnapshot

internal class TaskProgressHandler(
    private val scope: CoroutineScope,
    private val isOnline: Boolean,
    private val snackbarHostState: SnackbarHostState,
    private val dao: T20Dao,
    private val task: TrackerTaskDto,
    private val api: T20ApiService,
    private val prefs: UserPrefsState,
    private val context: Context,
    private val dashboardDelegate: MutableState<TrackerDashboardResponse?>,
    private val dashboardCachedAtDelegate: MutableState<Long?>,
    private val isLoadingDelegate: MutableState<Boolean>,
    private val errorMsgDelegate: MutableState<String?>,
    private val localUsageSnapDelegate: MutableState<LocalUsageSnapshot?>
) : (String, String?, Double?) -> Unit {
    override fun invoke(taskStatusVal: String, homeworkLink: String?, completionQuality: Double?) {
        scope.launch {
            val req = TrackerTaskProgressRequest(taskStatusVal, homeworkLink, completionQuality)
            // isOnline is captured at construction, so a handler built while offline never tries
            // the network, even after connectivity returns.
            val resp = if (!isOnline) {
                null
            } else {
                // runCatching turns any thrown exception into null, so network errors take the
                // same fallback path as being offline.
                runCatching { api.updateTrackerTaskProgress(task.id, req) }.getOrNull()
            }
            // A non-successful HTTP response is treated like no response, so server rejections are
            // queued for retry too.
            if (resp == null || !resp.isSuccessful) {
                // Save for later sync and apply optimistic update
                OfflineSyncStore.enqueueAction(dao, "TRACKER_TASK_PROGRESS", task.id.toString(), req)
                val current = dashboardDelegate.value
                // Without a loaded dashboard only the queued action is kept; otherwise the patched
                // copy is shown and cached.
                if (current != null) {
                    val optimistic = OfflineSyncStore.applyOptimisticTaskProgress(current, task.id, taskStatusVal, completionQuality)
                    dashboardDelegate.value = optimistic
                    OfflineSyncStore.saveCache(dao, "tracker_dashboard", optimistic)
                }
                snackbarHostState.showSnackbar("💾 অফলাইনে সেভ হয়েছে — অনলাইন হলে অটো সিঙ্ক হবে!")
            } else {
                val msgResp = resp.body()?.message ?: "✅ সম্পন্ন!"
                snackbarHostState.showSnackbar(msgResp)
                // showSnackbar suspends until the snackbar is dismissed, so the reload starts only
                // afterwards.
                loadDashboard(prefs, scope, dao, isOnline, api, context, dashboardDelegate, dashboardCachedAtDelegate, isLoadingDelegate, errorMsgDelegate, localUsageSnapDelegate)
            }
        }
    }
}
