/*
 * Renders the question number from the constructor index as a bold, primary-colored label when the
 * instance is invoked in composition.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Question number label shown on an MCQ card. */
internal class McqIndexLabel(private val index: Int) {

    @Composable
    operator fun invoke() {
        // The index is appended to the fixed prefix without formatting, so 3 shows as the prefix
        // followed by 3, and zero or negatives print as given.
        Text(
            text = "প্রশ্ন " + index,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 3.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
