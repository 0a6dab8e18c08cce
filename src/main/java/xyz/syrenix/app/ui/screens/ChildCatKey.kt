package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.CategoryEntity

/**
 * Lazy-list item key: applies [key] to the item at the given index.
 */
class ChildCatKey(private val key: (CategoryEntity) -> Any, private val items: List<CategoryEntity>) : (Int) -> Any {
    /**
     * The index must fall within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
