/*
 * Turns a per-item key function into a lookup by list index.
 */
package xyz.syrenix.app.ui.screens

import kotlin.jvm.internal.Lambda

class ItemKeySelector(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
