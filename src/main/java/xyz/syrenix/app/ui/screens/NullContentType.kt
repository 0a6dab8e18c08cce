package xyz.syrenix.app.ui.screens

/** Default content type for list items. */
internal object NullContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
