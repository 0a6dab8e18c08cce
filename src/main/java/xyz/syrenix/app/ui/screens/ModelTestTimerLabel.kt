/*
 * Draws the remaining-time text in a bold label style. The text arrives already formatted, while
 * the colour comes from the live seconds state, so the colour changes once under a minute remains.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.ui.theme.T20Rose

internal class ModelTestTimerLabel(
    private val timeStr: String,
    private val secondsLeft: MutableIntState
) {

    @Composable
    operator fun invoke() {
        val style = MaterialTheme.typography.labelLarge
        // Highlight the timer during the last minute
        val timerTextColor =
            if (secondsLeft.intValue < 60) {
                // At 59 seconds left this is T20Rose; at exactly 60 it is still the theme primary.
                T20Rose
            } else {
                MaterialTheme.colorScheme.primary
            }

        Text(
            text = timeStr,
            style = style,
            fontWeight = FontWeight.ExtraBold,
            color = timerTextColor,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
        )
    }
}
