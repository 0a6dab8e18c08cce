/*
 * Shows a snackbar for a given watch percentage. Each call launches its own coroutine in the
 * supplied scope, because showSnackbar suspends until the snackbar is dismissed.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PercentageSnackbarHandler(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (Int) -> Unit {
    override fun invoke(pct: Int) {
        scope.launch {
            // The fixed Bengali text gets the current percentage inserted, so 45 reads as 45%.
            snackbarHostState.showSnackbar(
                message = "সম্পূর্ণ ভিডিও (৯০%+) দেখলে এই অধ্যায়ের MCQ টেস্ট আনলক হবে! (বর্তমান: $pct%)",
            )
        }
    }
}
