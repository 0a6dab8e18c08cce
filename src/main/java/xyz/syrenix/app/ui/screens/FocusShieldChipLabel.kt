/*
 * Renders only the text of a chip, while the chip's shape, background and click handling belong to
 * whichever caller wraps it. The picked flag changes nothing but the text colour.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Label shown inside a selectable chip; dark text when picked, white otherwise
@Composable
internal fun FocusShieldChipLabel(lbl: String, picked: Boolean) {
    // The padding sits on the Text itself, so it sets the chip's inner spacing of 12dp
    // horizontally and 7dp vertically.
    Text(
        lbl,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
        color = if (picked) Color(0xFF111827) else Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}
