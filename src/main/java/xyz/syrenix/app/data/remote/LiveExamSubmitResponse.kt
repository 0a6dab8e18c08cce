package xyz.syrenix.app.data.remote

/**
 * Every field has a default, so Kotlin emits a no-argument constructor for this class.
 */
data class LiveExamSubmitResponse(
    val message: String? = null,
    val published: Boolean = false
)
