/*
 * Labels an extras toggle inside a Row, picking one of two texts from showExtras.value.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.ExtrasToggleLabel(showExtras: MutableState<Boolean>) {
    // The state is only read here, so the caller must flip it; each flip recomposes this text.
    Text(
        if (showExtras.value) "কম দেখুন ▲"
        else "আরও: ক্লাস নোট ও CQ মূল্যায়ন ▼",
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelMedium
    )
}
