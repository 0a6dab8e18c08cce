/*
 * Renders a bookmark icon whose shape and tint both follow the flag given at construction;
 * invoking the instance inside composition emits the Icon.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import xyz.syrenix.app.ui.theme.T20Amber

/** Filled amber bookmark when bookmarked, outlined otherwise. */
internal class BookmarkIcon(private val isBookmarked: Boolean) {

    @Composable
    operator fun invoke() {
        val vector = if (isBookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder
        // The unbookmarked tint comes from the theme's color scheme, so it follows the active
        // scheme, while the bookmarked tint is always T20Amber.
        val tint = if (isBookmarked) T20Amber else MaterialTheme.colorScheme.onSurfaceVariant
        Icon(imageVector = vector, contentDescription = "Bookmark", tint = tint)
    }
}
