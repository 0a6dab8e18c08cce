/*
 * Draws the active class name from a UserPrefsState as a small bold white label, reading the field
 * on each call rather than at construction.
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

internal class PrefsLabelContent(private val prefs: UserPrefsState) {
    @Composable
    operator fun invoke() {
        // Padding of 10 by 4 dp makes the label 20 dp wider and 8 dp taller than its text.
        Text(
            text = prefs.activeClassName,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
