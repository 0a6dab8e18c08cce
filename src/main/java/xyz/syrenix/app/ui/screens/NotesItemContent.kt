/*
 * Draws one note card in a lazy list, taking the note from items by index and resolving its
 * chapter and subject through the two maps. The chapter is found in chMap by the note's chapterId,
 * and the subject in subjMap by that chapter's subjectId, so a missing chapter also hides the
 * subject. Tapping the card passes the note to onOpenNote.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.ChapterEntity
import xyz.syrenix.app.data.local.NoteEntity
import xyz.syrenix.app.data.local.SubjectEntity

/** Item content for the notes list: a card showing subject, chapter and note title */
class NotesItemContent(
    private val items: List<Any?>,
    private val chMap: Map<Any?, Any?>,
    private val onOpenNote: (NoteEntity) -> Unit,
    private val subjMap: Map<Any?, Any?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Every element that reaches here must be a NoteEntity, or this cast throws.
        val n = items[index] as NoteEntity
        // A chapterId with no entry in chMap gives null rather than throwing, because the cast is
        // to a nullable type.
        val ch = chMap[n.chapterId] as ChapterEntity?
        val sub = if (ch != null) {
            subjMap[ch.subjectId] as SubjectEntity?
        } else {
            null
        }
        // The click lambda is remembered per onOpenNote and note, so it is rebuilt only when one
        // of them changes.
        Card(
            onClick = remember(onOpenNote, n) { { onOpenNote(n) } },
            shape = RoundedCornerShape(16.dp),
            border = BorderStroke(
                1.dp,
                MaterialTheme.colorScheme.outline.copy(alpha = 0.25f)
            )
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // The subject and chapter lines are each left out when they were not found, while
                // the note title always shows.
                if (sub != null) {
                    Text(
                        text = sub.name,
                        color = MaterialTheme.colorScheme.tertiary,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                if (ch != null) {
                    Text(
                        text = ch.name,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Text(
                    text = n.title,
                    maxLines = 3,
                    style = MaterialTheme.typography.titleSmall
                )
            }
        }
    }
}
