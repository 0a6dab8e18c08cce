/*
 * Renders a small rose-coloured, extra-bold label-style badge that puts a filled circle and LIVE
 * before the given count in parentheses, with 8dp horizontal and 3dp vertical padding.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.ui.theme.T20Rose

/** Inline "● LIVE (N)" badge showing the number of live exams. */
@Composable
internal fun LiveBadge(
    liveCount: Int,
) {
    // The count is not checked here, so 0 or a negative value still shows, for example as "(0)".
    Text(
        "\u25cf LIVE ($liveCount)",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = T20Rose,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Black,
    )
}
