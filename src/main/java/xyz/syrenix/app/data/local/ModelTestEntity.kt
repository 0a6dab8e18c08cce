package xyz.syrenix.app.data.local

/**
 * Model test entry; description may be null, while marks and duration are always present.
 */
data class ModelTestEntity(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String?,
    val marks: Int,
    val duration: Int,
    val categoryId: Int
)
