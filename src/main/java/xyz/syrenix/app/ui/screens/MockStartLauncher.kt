/*
 * Starts a chapter mock test for one task when the object is called as a no-argument function. It
 * launches a coroutine in the given scope and raises the caller-owned loading flag. It then
 * requests a mock start for the task's id, and publishes the response to activeMockStart only when
 * the test is usable. Otherwise it shows a snackbar.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerMockStartResponse
import xyz.syrenix.app.data.remote.TrackerTaskDto

/**
 * Builds the callback that starts a chapter mock test for a task.
 */
internal class MockStartLauncher(
    private val scope: CoroutineScope,
    private val api: T20ApiService,
    private val task: TrackerTaskDto,
    private val snackbarHostState: SnackbarHostState,
    private val isLoading: MutableState<Boolean>,
    private val activeMockStart: MutableState<TrackerMockStartResponse?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            isLoading.value = true
            try {
                val res = api.startTrackerMock(task.id)
                val resp = res.body()
                // A successful reply with an empty question list is treated as a failure, so
                // activeMockStart never holds a test with zero questions.
                if (res.isSuccessful && resp != null && resp.questions.isNotEmpty()) {
                    activeMockStart.value = resp
                } else {
                    snackbarHostState.showSnackbar("এই অধ্যায়ে পর্যাপ্ত প্রশ্ন পাওয়া যায়নি।")
                }
            } catch (e: Exception) {
                snackbarHostState.showSnackbar("মক টেস্ট শুরু করা যায়নি।")
            } finally {
                // Runs on success, on the snackbar path and on exceptions. Because showSnackbar
                // suspends until the message is dismissed, the flag stays true while a message is
                // on screen.
                isLoading.value = false
            }
        }
    }
}
