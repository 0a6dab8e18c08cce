package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Course record. Text fields other than title and slug are nullable; price and validity default to
 * zero, but salePrice has no default.
 */
data class CourseDto(
    val id: Int,
    val title: String,
    val subtitle: String?,
    val slug: String,
    val thumbnail: String?,
    @SerializedName("cover_image") val coverImage: String?,
    val feature1: String?,
    val feature2: String?,
    val feature3: String?,
    val classes: String?,
    val sheets: String?,
    val exams: String?,
    @SerializedName("left_content") val leftContent: String?,
    @SerializedName("right_content") val rightContent: String?,
    val price: Double = 0.0,
    @SerializedName("sale_price") val salePrice: Double?,
    val validity: Int = 0,
)
