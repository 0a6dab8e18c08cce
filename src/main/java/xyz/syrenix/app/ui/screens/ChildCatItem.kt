/*
 * Draws one child category as a filter chip in a lazy list. The chip shows as selected when the
 * shared selected-id state equals the category's id, and its click handler is a ChildCatSelect
 * built from the category and that same state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import xyz.syrenix.app.data.local.CategoryEntity

/**
 * Per-`index` lazy-list item in `LiveExamFullScreen`'s child category list.
 */
class ChildCatItem(private val items: List<CategoryEntity>, private val selectedChildCatIdDelegate: MutableState<Int?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cat = items[index]
        val isSelected = this.selectedChildCatIdDelegate.value == cat.id
        // Keyed on the state holder and the category, so the handler is rebuilt only when one of
        // them changes, not on every recomposition.
        val onClick = remember(this.selectedChildCatIdDelegate, cat) {
            ChildCatSelect(cat, this.selectedChildCatIdDelegate)
        }
        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = {
                Text(cat.shortName)
            }
        )
    }
}
