package xyz.syrenix.app.ui.screens

import kotlin.jvm.internal.Lambda

// Default content type for lazy list items: none.
internal object DefaultContentTypeLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
