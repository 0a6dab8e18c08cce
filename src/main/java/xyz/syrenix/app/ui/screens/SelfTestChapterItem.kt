/*
 * Shows one chapter as a tappable card in a lazy list, and tapping it adds or removes the
 * chapter's id in a caller-owned snapshot list of selected ids. That shared list is the only
 * selection state: membership sets the checkbox and the card tint, and both the card click and the
 * checkbox write back to it.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.ChapterEntity

@Composable
internal fun LazyItemScope.SelfTestChapterItem(
    chapter: ChapterEntity,
    selectedChapterIds: SnapshotStateList<Int>
) {
    // Reading the snapshot list during composition subscribes this item to its changes, so it
    // recomposes whenever the selection changes.
    val isSelected = chapter.id in selectedChapterIds

    // Toggles this chapter in or out of the selection
    val onToggle = remember<() -> Unit>(isSelected, chapter) {
        {
            // Because isSelected is a remember key, the lambda is rebuilt after each toggle; a
            // stale capture would add the id again instead of removing it.
            if (isSelected) {
                selectedChapterIds.remove(chapter.id)
            } else {
                selectedChapterIds.add(chapter.id)
            }
        }
    }

    Card(
        onClick = onToggle,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected)
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
            else
                MaterialTheme.colorScheme.surface
        ),
        content = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = { checked ->
                        if (checked) {
                            // This branches on the checkbox's requested state rather than on
                            // isSelected.
                            selectedChapterIds.add(chapter.id)
                        } else {
                            selectedChapterIds.remove(chapter.id)
                        }
                    }
                )
                Text(text = chapter.name)
            }
        }
    )
}
