package xyz.syrenix.app.ui.screens

// Default key/content type for an item: none.
object SearchBankNullContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and always returns null, even for null input.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
