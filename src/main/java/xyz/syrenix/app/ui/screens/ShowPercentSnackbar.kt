/*
 * Suspends while showing a snackbar saying 90%+ watching unlocks the chapter MCQ test, with pct
 * appended.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showPercentSnackbar(snackbarHostState: SnackbarHostState, pct: Int) {
    snackbarHostState.showSnackbar("সম্পূর্ণ ভিডিও (৯০%+) দেখলে এই অধ্যায়ের MCQ টেস্ট আনলক হবে! (বর্তমান: $pct%)")
}
