package xyz.syrenix.app.ui.screens

internal class ItemsIndexedTypeLambda(
    private val items: List<HtmlFieldBlock>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Out-of-range indexes still throw here, as in the key lambda.
        items[index]
        // Items carry no content type.
        return null
    }
}
