package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Tells the user the chapter MCQ test unlocks after watching 90%+ of the video, with the current percentage. */
internal class PercentSnackbarMessage(
    private val snackbarHostState: SnackbarHostState,
    private val pct: Int,
) {
    suspend fun showPercentMessage() {
        // pct is shown as given, with no clamping to 0–100.
        val message = "সম্পূর্ণ ভিডিও (৯০%+) দেখলে অধ্যায় MCQ টেস্ট আনলক হবে! (বর্তমান: $pct%)"
        snackbarHostState.showSnackbar(message)
    }
}
