/*
 * Works as a suspending function object that shows a Bengali copy-confirmation snackbar with the
 * code at its end.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class ReferralCopiedSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val code: String
) :
    suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // showSnackbar suspends until the message goes away, so the calling coroutine waits that
        // long.
        snackbarHostState.showSnackbar(message = "✅ রেফারেল কোড কপি হয়েছে: ${code}")
    }
}
