/*
 * Shows the question at a given list index in a rounded card, and clicking the card hands the
 * question's chapterId, not its own id, to onOpenChapter.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.McqQuestionEntity

// Search result row for a question; clicking it opens the question's chapter.
class SearchQuestionItem16(
    private val items: List<McqQuestionEntity>,
    private val onOpenChapter: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val q = items[index]
        // Keying remember on the callback and the question avoids building a new click handler on
        // each recomposition.
        Card(
            onClick = remember(onOpenChapter, q) { { onOpenChapter(q.chapterId) } },
            shape = RoundedCornerShape(12.dp)
        ) {
            questionCardContent(q)
        }
    }
}
