/*
 * Shows a fixed snackbar saying microphone permission is needed to send voice.
 */
package xyz.syrenix.app.ui.screens

internal suspend fun showMicrophonePermissionNeededSnackbar(
    snackbarHostState: androidx.compose.material3.SnackbarHostState
) {
    snackbarHostState.showSnackbar(
        "ভয়েস পাঠাতে মাইক্রোফোন অনুমতি প্রয়োজন।"
    )
}
