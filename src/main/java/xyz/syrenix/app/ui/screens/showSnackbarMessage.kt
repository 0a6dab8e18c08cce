package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Shows a snackbar with the given message. */
internal suspend fun showSnackbarMessage(snackbarHostState: SnackbarHostState, msg: String) {
    // Suspends until the snackbar is dismissed or times out.
    snackbarHostState.showSnackbar(message = msg)
}
