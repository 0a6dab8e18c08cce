package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState

import xyz.syrenix.app.data.audio.T20VoicePlayer

/** Voice play toggle: stops the URL that is playing, or starts playing a new one. */
internal class VoiceToggleHandler(
    private val voicePlayer: T20VoicePlayer,
    private val playingUrl: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(url: String) {
        // Tapping the URL that is already playing stops it instead of restarting it.
        if (playingUrl.value == url) {
            voicePlayer.stop()
            playingUrl.value = null
        } else {
            // Set before play() so the row shows as playing at once; completion or error sets it
            // back to null.
            playingUrl.value = url
            voicePlayer.play(
                url = url,
                onCompletion = { playingUrl.value = null },
                onError = { playingUrl.value = null }
            )
        }
    }
}
