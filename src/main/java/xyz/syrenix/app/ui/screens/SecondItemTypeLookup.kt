/*
 * Turns a per-item content-type function into an index-based one by applying it to items[index].
 */
package xyz.syrenix.app.ui.screens

internal class SecondItemTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
