/*
 * Shows a bold label that switches between two fixed strings, depending on whether the overlay
 * permission flag in the shared state holder is true.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.OverlayPermissionLabel(
    hasOverlayPerm: MutableState<Boolean>,
) {
    Text(
        text = if (hasOverlayPerm.value) {
            "\u2705 \u09e8. Overlay OK"
        } else {
            "\u09e8. Overlay \u0985\u09a8\u09c1\u09ae\u09a4\u09bf"
        },
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium,
    )
}
