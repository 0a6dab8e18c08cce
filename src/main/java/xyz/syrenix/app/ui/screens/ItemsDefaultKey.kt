/*
 * A function that returns null for every input, used as a content type.
 */
package xyz.syrenix.app.ui.screens

internal object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
