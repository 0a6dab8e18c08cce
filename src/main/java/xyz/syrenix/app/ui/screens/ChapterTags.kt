/*
 * Draws a task's chapters as rounded, semi-transparent chips, each holding a ChapterLabel; the
 * calling layout arranges them.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.TrackerTaskDto

@Composable
fun ChapterTags(task: TrackerTaskDto) {
    // Only the first four chapters get chips: seven chapters yield four, and an empty list yields
    // nothing.
    task.chapters.take(4).forEach { chapter ->
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f)
        ) {
            ChapterLabel(chapter)
        }
    }
}
