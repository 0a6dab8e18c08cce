/*
 * Draws a zone label as bold white medium-label text with 10 dp of horizontal and 5 dp of vertical
 * padding. It sets no background, so whether the text can be read depends on what the caller draws
 * behind it.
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

@Composable
internal fun TrackerZoneLabel(
    zoneLabel: String
) {
    Text(
        text = zoneLabel,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        color = Color.White
    )
}
