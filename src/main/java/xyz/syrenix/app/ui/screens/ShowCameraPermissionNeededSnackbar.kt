/*
 * Shows a fixed snackbar asking the user to grant camera permission for taking photos.
 */
package xyz.syrenix.app.ui.screens

internal suspend fun showCameraPermissionNeededSnackbar(
    snackbarHostState: androidx.compose.material3.SnackbarHostState
) {
    snackbarHostState.showSnackbar(
        "ছবি তুলতে ক্যামেরা অনুমতি দিন।"
    )
}
