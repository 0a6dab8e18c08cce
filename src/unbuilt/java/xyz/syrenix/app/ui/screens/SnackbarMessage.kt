/*
 * Shows a snackbar message and suspends until it is dismissed.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showSnackbarMessage(snackbarHostState: SnackbarHostState, msg: String) { snackbarHostState.showSnackbar(msg) }
