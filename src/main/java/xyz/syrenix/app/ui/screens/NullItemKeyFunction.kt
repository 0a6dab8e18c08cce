/*
 * Function object that ignores its argument and always returns null.
 */
package xyz.syrenix.app.ui.screens

object NullItemKeyFunction : Function1<Any?, Any?> {
    override fun invoke(it: Any?) = null
}
