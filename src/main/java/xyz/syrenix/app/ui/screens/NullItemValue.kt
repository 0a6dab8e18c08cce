package xyz.syrenix.app.ui.screens

import kotlin.jvm.internal.Lambda

/** Default item content type: always null. */
object NullItemValue : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Every item gets the null content type, so all share one type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
