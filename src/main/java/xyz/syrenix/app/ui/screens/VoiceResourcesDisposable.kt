package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import xyz.syrenix.app.data.audio.T20VoicePlayer
import xyz.syrenix.app.data.audio.T20VoiceRecorder

/**
 * Returned from a DisposableEffect so the recorder and player are torn down together.
 */
class VoiceResourcesDisposable(
    private val voiceRecorder: T20VoiceRecorder,
    private val voicePlayer: T20VoicePlayer,
) : DisposableEffectResult {
    // Releases the recorder (dropping any unfinished recording) and stops playback when the screen leaves composition.
    override fun dispose() {
        // Both calls run on every dispose, whether or not recording or playback is active.
        voiceRecorder.stopAndDiscard()
        voicePlayer.stop()
    }
}
