package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// Detach the listener and release the player when the screen leaves
// composition.
internal fun PlayerReleaseEffect(
    exoPlayer: ExoPlayer,
    listener: ProtectedVideoPlayerListener
) = object : DisposableEffectResult {
    override fun dispose() {
        // The listener is detached first; the player cannot be used after release.
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
