/*
 * Shows an upcoming live exam's start label as extra-bold indigo text, and falls back to a fixed
 * Bengali placeholder when the exam has no start value.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.LiveExamEntity
import xyz.syrenix.app.ui.theme.T20Indigo

@Composable
fun LiveAtText(upcoming: LiveExamEntity) {
    // Because liveAt is nullable, the elvis operator gives Text a non-null string every time, and
    // an empty but non-null liveAt is shown as it is.
    val label = upcoming.liveAt ?: "সিডিউল"
    Text(
        label,
        Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
        color = T20Indigo,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.ExtraBold
    )
}
