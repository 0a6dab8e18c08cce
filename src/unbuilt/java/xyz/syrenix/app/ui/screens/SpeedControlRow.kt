/*
 * Lays out a dimmed caption followed by one chip per speed, where the shared speed state decides
 * which chip is highlighted. A click writes that state, pushes the speed to the player and bumps a
 * shared counter that the caller can watch.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import xyz.syrenix.app.ui.theme.T20Indigo

// Row of playback speed choices; selecting one applies it to the player and
// counts as a user interaction.
@Composable
private fun SpeedControlRow(
    exoPlayer: ExoPlayer,
    playbackSpeed: MutableState<Float>,
    interactionTick: MutableState<Int>
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The caption is drawn at 85% alpha so it reads as a label rather than as a choice.
        Text(
            "স্পিড:",
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        // The highlight test uses exact Float equality against these literals, so a stored speed
        // outside the list, such as 0.8f, highlights no chip.
        listOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f).forEach { spd ->
            val active = playbackSpeed.value == spd
            // The state write recolours the chip on recomposition. PlaybackParameters(spd) changes
            // only speed, leaving pitch at 1. Incrementing the tick signals a user interaction to
            // the caller.
            Surface(
                onClick = {
                    playbackSpeed.value = spd
                    exoPlayer.setPlaybackParameters(PlaybackParameters(spd))
                    interactionTick.value++
                },
                shape = RoundedCornerShape(14.dp),
                color = if (active) T20Indigo else Color.White.copy(alpha = 0.14f)
            ) {
                // The chip takes its size from the label's padding.
                SpeedLabel(spd)
            }
        }
    }
}
