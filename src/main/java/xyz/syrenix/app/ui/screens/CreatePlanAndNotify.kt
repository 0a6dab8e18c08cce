/*
 * Posts a plan-creation request, stores the returned dashboard on success and reports the outcome
 * in a snackbar, keeping the shared loading flag true for the whole call.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerCreatePlanRequest
import xyz.syrenix.app.data.remote.TrackerDashboardResponse

internal suspend fun createPlanAndNotify(
    api: T20ApiService,
    request: TrackerCreatePlanRequest,
    snackbarHostState: SnackbarHostState,
    isLoading: MutableState<Boolean>,
    dashboard: MutableState<TrackerDashboardResponse?>
) {
    isLoading.value = true
    try {
        val res = api.createTrackerPlan(request)
        // A success status with no body counts as failure and leaves the dashboard untouched.
        if (res.isSuccessful && res.body() != null) {
            dashboard.value = res.body()
            snackbarHostState.showSnackbar("🎉 ১৪-দিনের স্টাডি প্ল্যান তৈরি হয়েছে!")
        } else {
            snackbarHostState.showSnackbar("প্ল্যান তৈরি করা যায়নি। তথ্য যাচাই করুন।")
        }
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("নেটওয়ার্ক ত্রুটি হয়েছে।")
    } finally {
        // Runs only after showSnackbar returns, which waits for the message to be dismissed, so
        // loading stays true while a message shows.
        isLoading.value = false
    }
}
