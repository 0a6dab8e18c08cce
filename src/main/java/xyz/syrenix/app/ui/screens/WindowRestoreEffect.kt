/*
 * Returns an effect result that does nothing until dispose, then resets window flags, system bars
 * and orientation; each nullable argument is skipped on its own, so a null window, controller or
 * activity does not stop the other resets.
 */
package xyz.syrenix.app.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

// Restore all window-level state (secure flag, keep-screen-on, system bars,
// orientation) when the screen leaves composition.
private fun WindowRestoreEffect(window: Window?, controller: WindowInsetsControllerCompat?, activity: Activity?) =
    object : DisposableEffectResult {
        override fun dispose() {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Brings back the status and navigation bars if they were hidden for immersive
            // playback.
            controller?.show(WindowInsetsCompat.Type.systemBars())
            // UNSPECIFIED lets the system choose orientation again instead of keeping whatever the
            // activity requested earlier.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
