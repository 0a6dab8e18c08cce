package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.CategoryEntity

/**
 * Lazy-list item content type: applies [contentType] to the item at the given index.
 */
class ChildCatContentType(private val contentType: (CategoryEntity) -> Any?, private val items: List<CategoryEntity>) : (Int) -> Any? {
    /**
     * The index must fall within items; a null result is returned unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
