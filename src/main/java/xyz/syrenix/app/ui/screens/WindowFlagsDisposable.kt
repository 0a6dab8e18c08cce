/*
 * Removes the secure and keep-screen-on flags from a possibly null window when the effect leaves
 * composition.
 */
package xyz.syrenix.app.ui.screens

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

private data class WindowFlagsDisposable(
    val window: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
