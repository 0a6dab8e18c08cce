/*
 * Places a SnackbarHost for the given state, so messages shown through that state appear where
 * Content is called.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class T20AiScreenSnackbarHost(
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    fun Content() {
        SnackbarHost(snackbarHostState)
    }
}
