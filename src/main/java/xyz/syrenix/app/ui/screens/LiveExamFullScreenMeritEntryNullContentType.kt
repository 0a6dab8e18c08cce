package xyz.syrenix.app.ui.screens

// Default content type: no type for any item.
object LiveExamFullScreenMeritEntryNullContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, including a null item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
