/*
 * Renders one duration chip's text in bold label style with fixed padding, coloured by whether the
 * chip is picked.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Returns a composable lambda instead of emitting UI directly, so the caller must invoke the
 * result, as DurationChips does with a trailing ().
 */
@Composable
internal fun DurationChipLabel(picked: Boolean, lbl: String) = @Composable {
    Text(
        text = lbl,
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
        color = if (picked) androidx.compose.ui.graphics.Color(0xFF111827) else androidx.compose.ui.graphics.Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium,
    )
}
