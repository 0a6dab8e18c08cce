/*
 * Shows snackbars queued on the given state, such as the copied-code message, wherever this
 * composable is invoked.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class ReferralScreenSnackbarHost(private val snackbarHostState: SnackbarHostState) {
    @Composable
    operator fun invoke() {
        SnackbarHost(hostState = snackbarHostState)
    }
}
