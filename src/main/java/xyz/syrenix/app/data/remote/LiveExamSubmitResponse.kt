package xyz.syrenix.app.data.remote

/**
 * message has no default, so Kotlin emits no no-argument constructor for this class.
 */
data class LiveExamSubmitResponse(
    val message: String? = null,
    val published: Boolean = false
)
