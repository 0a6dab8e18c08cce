/*
 * Renders one filter chip per lazy-list index, marked selected when its category equals
 * selectedCategory.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CategoryChipItem(
    private val items: List<*>,
    private val selectedCategory: MutableState<String>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a String; any other element makes this cast throw ClassCastException.
        val category = items[index] as String
        FilterChip(
            selected = selectedCategory.value == category,
            onClick = remember(category) { SelectCategoryAction(category, selectedCategory) },
            label = CategoryChipLabel(category),
        )
    }

}
