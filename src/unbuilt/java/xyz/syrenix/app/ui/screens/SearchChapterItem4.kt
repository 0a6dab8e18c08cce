/*
 * Shows the chapter at a given list index in a rounded card, and clicking the card passes that
 * chapter's id to onOpenChapter.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.ChapterEntity

// Search result row for a chapter; clicking it opens the chapter.
class SearchChapterItem4(
    private val items: List<ChapterEntity>,
    private val onOpenChapter: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val chapter = items[index]
        // The click lambda is remembered per callback and chapter, so recomposition reuses it
        // until either one changes.
        Card(
            onClick = remember(onOpenChapter, chapter) { { onOpenChapter(chapter.id) } },
            shape = RoundedCornerShape(12.dp)
        ) {
            chapterCardContent(chapter)
        }
    }
}
