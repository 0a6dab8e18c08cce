/*
 * Shows the given text as a bold medium label. As a RowScope extension it can only be called
 * inside a Row's content, though it does not use the scope.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.TaskStepLabel(
    buttonText: String
) {
    Text(
        text = buttonText,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold
    )
}
