/*
 * Renders a row of playback speed chips on a translucent rounded surface, callable only inside an
 * animated visibility block. A tap on a chip writes that speed into the shared playbackSpeed state
 * and the ExoPlayer, and bumps interactionTick so code watching that counter sees a user action.
 * The highlighted chip is the one whose value equals the stored speed.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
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

@Composable
internal fun AnimatedVisibilityScope.ProtectedVideoPlayerSpeedPanel(
    exoPlayer: ExoPlayer,
    playbackSpeed: MutableState<Float>,
    interactionTick: MutableState<Int>
) {
    Surface(
            shape = RoundedCornerShape(24.dp),
            color = Color.Black.copy(alpha = 0.68f)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                androidx.compose.material3.Text(
                    text = "স্পিড:",
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
                // Equality is exact, so a speed set elsewhere to a value outside this list, such
                // as 1.1f, highlights no chip.
                listOf(0.75f, 1f, 1.25f, 1.5f, 2f).forEach { s ->
                    val selected = playbackSpeed.value == s
                    Surface(
                        shape = RoundedCornerShape(14.dp),
                        color = if (selected) T20Indigo else Color.White.copy(alpha = 0.14f),
                        onClick = {
                            playbackSpeed.value = s
                            exoPlayer.playbackParameters = PlaybackParameters(s)
                            interactionTick.value += 1
                        }
                    ) {
                        androidx.compose.material3.Text(
                            text = "${s}x",
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp)
                        )
                    }
                }
            }
        }
}
