/*
 * Shows the active class name from the user preferences state as a small bold label padded ten by
 * four dp.
 */
package xyz.syrenix.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.UserPrefsState

@Composable
internal fun ActiveClassLabel(
    prefs: UserPrefsState
) {
    // The text color is fixed to white rather than taken from the theme, so the label depends on a
    // darker backdrop to be readable.
    Text(
        text = prefs.activeClassName,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}
