/*
 * Content-type lookup that returns null for every item, whatever it is.
 */
package xyz.syrenix.app.ui.screens

internal object T20AiScreenContentType {
    operator fun invoke(item: Any?): Nothing? = null
}
