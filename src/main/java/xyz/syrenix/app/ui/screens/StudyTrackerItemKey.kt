/*
 * Turns a list index into the key of the item stored there.
 */
package xyz.syrenix.app.ui.screens

private class StudyTrackerItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
