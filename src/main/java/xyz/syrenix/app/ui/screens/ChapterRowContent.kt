/*
 * Draws one selectable chapter row: a checkbox followed by the chapter name, laid out in a
 * full-width Row. The checkbox shows only the `checked` flag passed in, so the caller must work it
 * out, usually from selectedChapterIds, and rebuild the row for the box to change. A tap hands the
 * new value to a ChapterSelectionToggle, which edits the shared id list.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.ChapterEntity

internal class ChapterRowContent(
    private val checked: Boolean,
    private val ch: ChapterEntity,
    private val selectedChapterIds: SnapshotStateList<Int>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = checked,
                onCheckedChange = remember(ch) {
                    ChapterSelectionToggle(
                        selectedChapterIds,
                        ch
                    )
                }
            )
            Spacer(Modifier.width(8.dp))
            // Long chapter names wrap to at most two lines, and anything beyond that ends in an
            // ellipsis.
            Text(
                text = ch.name,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
