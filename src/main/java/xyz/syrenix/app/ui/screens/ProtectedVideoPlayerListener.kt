/*
 * Handles the end of playback by recording a final tick for the video in VideoProgressStore with
 * forceComplete set. Only when the store reports completion and an exam callback exists does it
 * raise the completion prompt and show the controls through the shared Compose states.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import xyz.syrenix.app.data.video.VideoProgressStore

internal class ProtectedVideoPlayerListener(
    val exoPlayer: ExoPlayer,
    val context: Context,
    val videoId: Int,
    val onStartMcqExam: (() -> Unit)?,
    val showCompletePrompt: MutableState<Boolean>,
    val controlsVisible: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            // Video duration in whole seconds, at least one.
            val duration = (exoPlayer.duration / 1000L).toInt().coerceAtLeast(1)
            val result = VideoProgressStore.recordWatchedTick(context, videoId, 2, duration, forceComplete = true)
            // With a null exam callback there is nothing to prompt for, so both states are left
            // unchanged.
            if (result.completed && onStartMcqExam != null) {
                showCompletePrompt.value = true
                controlsVisible.value = true
            }
        }
    }
}
