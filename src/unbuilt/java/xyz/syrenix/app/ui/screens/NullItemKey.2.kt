package xyz.syrenix.app.ui.screens

/**
 * Ignores the item and always gives null as its key.
 */
internal data object NullItemKey : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
