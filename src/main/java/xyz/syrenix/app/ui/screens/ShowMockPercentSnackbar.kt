/*
 * Shows a snackbar message with the given percentage appended, suspending until it is dismissed.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showMockPercentSnackbar(snackbarHostState: SnackbarHostState, pct: Int) {
    snackbarHostState.showSnackbar("সম্পূর্ণ ভিডিও (৯০%+) দেখলে অধ্যায় MCQ টেস্ট আনলক হবে! (বর্তমান: $pct%)")
}
