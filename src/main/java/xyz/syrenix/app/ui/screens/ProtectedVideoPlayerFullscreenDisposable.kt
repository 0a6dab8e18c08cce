/*
 * Undoes fullscreen video settings when a Compose disposable effect is disposed. It clears the
 * secure and keep-screen-on window flags, shows the system bars again and returns orientation to
 * the system; each step is skipped when its target is null.
 */
package xyz.syrenix.app.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class ProtectedVideoPlayerFullscreenDisposable(
    val window: Window?,
    val controller: WindowInsetsControllerCompat?,
    val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        controller?.show(WindowInsetsCompat.Type.systemBars())
        // UNSPECIFIED lets the system pick orientation again instead of keeping a forced one.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
