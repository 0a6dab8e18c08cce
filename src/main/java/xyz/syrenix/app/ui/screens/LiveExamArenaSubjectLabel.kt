/*
 * Shows a small, extra-bold emerald label: a fixed Bengali prefix followed by the subject name.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.ui.theme.t20Emerald

internal class LiveExamArenaSubjectLabel(private val subjectName: String) {
    @Composable
    operator fun invoke() {
        // The padding is set inside the label itself, so callers cannot change it; the name is
        // joined to the prefix as is, with no trimming.
        Text(
            "আজ লাইভ • " + subjectName,
            Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = t20Emerald,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
