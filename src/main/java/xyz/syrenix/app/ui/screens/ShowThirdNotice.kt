package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

// Explains how to record a voice message with the mic button.
internal suspend fun showThirdNotice(snackbarHostState: SnackbarHostState) {
    // Suspends until dismissed; a later snackbar waits for this one.
    snackbarHostState.showSnackbar(message = "🎙️ ভয়েস পাঠাতে মাইক বাটন চাপ দিয়ে ধরে রাখুন এবং কথা বলে ছেড়ে দিন!")
}
