/*
 * Shows the blog post at a given list index in a rounded card, and clicking the card passes that
 * post's id to onOpenBlog.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.BlogEntity

// Search result row for a blog post; clicking it opens the post.
class SearchBlogItem20(
    private val items: List<BlogEntity>,
    private val onOpenBlog: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val result = items[index]
        // Remembering the click lambda keyed on the callback and the post keeps the same handler
        // across recompositions until one of them changes.
        Card(
            onClick = remember(onOpenBlog, result) { { onOpenBlog(result.id) } },
            shape = RoundedCornerShape(12.dp)
        ) {
            blogCardContent(result)
        }
    }
}
