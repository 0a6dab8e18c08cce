/*
 * Toggles voice playback for a clicked path. Clicking the path that is playing stops it. Clicking
 * any other path records it and starts playback, and either callback clears the playing state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.audio.T20VoicePlayer

internal class VoiceClickHandler(
    private val voicePlayer: T20VoicePlayer,
    private val playingUrl: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(path: String) {
        val currentPlaying = playingUrl.value
        // For example, if "a" is playing, clicking "a" stops and clears it, while clicking "b"
        // switches playingUrl to "b".
        if (currentPlaying == path) {
            voicePlayer.stop()
            playingUrl.value = null
        } else {
            playingUrl.value = path
            voicePlayer.play(
                path,
                { playingUrl.value = null },
                { playingUrl.value = null }
            )
        }
    }
}
