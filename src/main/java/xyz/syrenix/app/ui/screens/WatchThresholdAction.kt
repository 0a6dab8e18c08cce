/*
 * Click handler that shows a snackbar about the watch requirement for the chapter test, with
 * watchPct inserted as the current percentage.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class WatchThresholdAction(
private val scope: CoroutineScope,
private val snackbarHostState: SnackbarHostState,
private val watchPct: Int
) : () -> Unit {
    override fun invoke() {
        // showSnackbar suspends until the snackbar is dismissed, so it runs in a coroutine on the
        // given scope.
        scope.launch {
            snackbarHostState.showSnackbar(
                "সম্পূর্ণ ভিডিও (৯০%+) দেখলেই এই অধ্যায়ের MCQ টেস্ট আনলক হবে! (বর্তমান: $watchPct%)"
            )
        }
    }
}
