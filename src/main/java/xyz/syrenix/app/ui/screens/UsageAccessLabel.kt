/*
 * Shows a bold label that reads the usage access flag and picks one of two fixed strings,
 * following the same pattern as the overlay label.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.UsageAccessLabel(
    hasUsageAccess: MutableState<Boolean>,
) {
    Text(
        text = if (hasUsageAccess.value) "\u2705 \u09e7. Usage OK" else "\u09e7. Usage Access",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium,
    )
}
