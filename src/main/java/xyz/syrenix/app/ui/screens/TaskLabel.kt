/*
 * Renders a task's type badge: one bold, accent-coloured line naming the kind of task together
 * with its cycle day.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.TrackerTaskDto

@Composable
fun TaskLabel(task: TrackerTaskDto, accent: Color) {
    // Backlog is checked before revision, so a task with both flags gets the backlog text, and a
    // task with neither falls to the third, default text.
    val icon = when {
        task.isBacklog -> "🔁 ব্যাকলগ (দিন ${task.cycleDay})"
        task.isRevision -> "🔄 রিভিশন ডে (দিন ${task.cycleDay})"
        else -> "📘 আজকের পড়া (দিন ${task.cycleDay})"
    }
    Text(
        icon,
        color = accent,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
    )
}
