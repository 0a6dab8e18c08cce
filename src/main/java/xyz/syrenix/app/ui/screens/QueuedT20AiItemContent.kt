/*
 * Renders one queued offline message row by comparing its voice file path with the shared
 * playingUrl state and passing the result, plus a remembered voice handler, to
 * QueuedOfflineBubble.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import xyz.syrenix.app.data.audio.T20VoicePlayer
import xyz.syrenix.app.data.sync.QueuedT20AiPayload

internal class QueuedT20AiItemContent(
    private val items: List<QueuedT20AiPayload>,
    private val voicePlayer: T20VoicePlayer,
    private val playingUrl: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val payload = items[index]
        // A null voiceFilePath never counts as playing, even while playingUrl is also null.
        val isPlaying = playingUrl.value == payload.voiceFilePath && payload.voiceFilePath != null
        val onPlayVoice = remember(voicePlayer) { VoiceToggleHandler(voicePlayer, playingUrl) }
        QueuedOfflineBubble(payload, isPlaying, onPlayVoice)
    }
}
