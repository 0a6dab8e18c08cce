/*
 * Adds one clickable card per note to a lazy list. NoteCardContent draws each card's body, and a
 * tap hands that card's note back to the caller. Because it extends LazyListScope, it must be
 * called from inside a lazy list's content builder, where it adds rows instead of drawing UI
 * directly.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.NoteEntity

fun LazyListScope.NoteSection(
    items: List<NoteEntity>,
    onOpenNote: (NoteEntity) -> Unit,
) {
    // Rows are keyed by id, so a note's row state follows that note when the list reorders. Two
    // notes sharing an id would repeat a key, which lazy lists reject at runtime.
    items(items, key = { it.id }) { item ->
        Card(
            onClick = { onOpenNote(item) },
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            shape = RoundedCornerShape(14.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)),
        ) { NoteCardContent(item) }
    }
}
