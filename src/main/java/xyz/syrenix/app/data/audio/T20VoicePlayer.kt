package xyz.syrenix.app.data.audio

import android.media.AudioAttributes
import android.media.MediaPlayer

/** Plays one voice message (a server URL or a local file path) at a time. */
class T20VoicePlayer {
    private var player: MediaPlayer? = null

    /** Stops what is playing and plays url; exactly one of the callbacks runs when it ends. */
    fun play(url: String, onCompletion: () -> Unit, onError: () -> Unit) {
        stop()
        val p = MediaPlayer()
        player = p
        p.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )
        p.setOnPreparedListener { it.start() }
        p.setOnCompletionListener {
            if (player === p) stop()
            onCompletion()
        }
        p.setOnErrorListener { _, _, _ ->
            if (player === p) stop()
            onError()
            true
        }
        try {
            p.setDataSource(url)
            p.prepareAsync()
        } catch (e: Exception) {
            if (player === p) stop()
            onError()
        }
    }

    /** Stops and releases the current player, if any. */
    fun stop() {
        val p = player ?: return
        player = null
        runCatching { if (p.isPlaying) p.stop() }
        p.release()
    }
}
