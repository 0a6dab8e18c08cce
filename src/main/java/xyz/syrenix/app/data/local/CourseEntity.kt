package xyz.syrenix.app.data.local

/**
 * price is always set, but salePrice is nullable, so readers must handle a course with no sale
 * price.
 */
data class CourseEntity(
    val id: Int,
    val title: String,
    val subtitle: String?,
    val slug: String,
    val thumbnail: String?,
    val coverImage: String?,
    val feature1: String?,
    val feature2: String?,
    val feature3: String?,
    val classes: String?,
    val sheets: String?,
    val exams: String?,
    val leftContent: String?,
    val rightContent: String?,
    val price: Double,
    val salePrice: Double?,
    val validity: Int,
)
