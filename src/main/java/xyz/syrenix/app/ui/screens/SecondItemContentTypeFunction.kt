/*
 * Adapts a per-item content-type lambda into an index lookup over items.
 */
package xyz.syrenix.app.ui.screens

class SecondItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
