package xyz.syrenix.app.ui.screens

// Item function that yields null for every item.
object NullItemKey : Function1<Any?, Nothing?> {
    /**
     * Ignores the item. The result is null for every input, null included.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
