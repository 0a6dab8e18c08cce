/*
 * A function that ignores its argument and always returns null.
 */
package xyz.syrenix.app.ui.screens

private object StudyTrackerNullItemLambda : Function1<Any, Void?> {
    override fun invoke(p1: Any): Void? = null
}
