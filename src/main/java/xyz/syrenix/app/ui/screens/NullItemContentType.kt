/*
 * Content-type function that returns null for every item it receives.
 */
package xyz.syrenix.app.ui.screens

internal object NullItemContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
