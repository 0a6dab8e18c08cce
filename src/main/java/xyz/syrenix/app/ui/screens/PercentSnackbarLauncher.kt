/*
 * Adapts the suspending showPercentSnackbar into a plain (Int) -> Unit callback by launching it in
 * the captured coroutine scope.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PercentSnackbarLauncher(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (Int) -> Unit {
    override fun invoke(pct: Int) {
        scope.launch { showPercentSnackbar(snackbarHostState, pct) }
    }
}
