package xyz.syrenix.app.ui.screens

/**
 * Default lazy-list item content type: always `null`.
 */
object RootCatNullKey : (Any?) -> Nothing? {
    /**
     * A null content type leaves every item in the same default type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
