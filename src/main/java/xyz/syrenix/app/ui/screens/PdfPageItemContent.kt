/*
 * Binds a PdfRenderer and a theme state so that each lazy list item draws one PDF page as a card.
 */
package xyz.syrenix.app.ui.screens

import android.graphics.pdf.PdfRenderer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

private data class PdfPageItemContent(
    val activeRenderer: PdfRenderer,
    val readTheme: MutableIntState,
) {
    /**
     * Reading intValue inside the composable makes the item recompose when the theme changes.
     */
    @Composable
    fun LazyItemScope.PdfPageItem(index: Int) =
        PdfPageCard(activeRenderer, index, readTheme.intValue)
}
