/*
 * Shows one chapter's name on a single padded line, ending an overlong name with an ellipsis
 * rather than wrapping.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.TrackerTaskChapterDto

@Composable
fun ChapterLabel(chapter: TrackerTaskChapterDto) {
    // Padding sits on the text itself, so the chip that wraps it in ChapterTags takes its inner
    // spacing from here.
    Text(
        chapter.name,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
    )
}
