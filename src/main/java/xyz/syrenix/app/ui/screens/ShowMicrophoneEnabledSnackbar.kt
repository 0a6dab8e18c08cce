/*
 * Shows a fixed snackbar saying the microphone is on and to press and hold the mic button.
 */
package xyz.syrenix.app.ui.screens

internal suspend fun showMicrophoneEnabledSnackbar(
    snackbarHostState: androidx.compose.material3.SnackbarHostState
) {
    snackbarHostState.showSnackbar(
        "🎙️ মাইক্রোফোন চালু হয়েছে! এখন মাইক বাটন চাপ দিয়ে ধরে রাখুন।"
    )
}
