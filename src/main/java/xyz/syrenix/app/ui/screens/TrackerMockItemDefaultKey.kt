package xyz.syrenix.app.ui.screens

/** Maps any item to null. */
private object TrackerMockItemDefaultKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no item gets its own key.
     */
    override fun invoke(item: Any?): Any? = null
}
