package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Course record. Text fields other than title and slug are nullable; price and validity default to
 * zero and salePrice to null.
 */
data class CourseDto(
    val id: Int = 0,
    val title: String = "",
    val subtitle: String? = null,
    val slug: String = "",
    val thumbnail: String? = null,
    @SerializedName("cover_image") val coverImage: String? = null,
    val feature1: String? = null,
    val feature2: String? = null,
    val feature3: String? = null,
    val classes: String? = null,
    val sheets: String? = null,
    val exams: String? = null,
    @SerializedName("left_content") val leftContent: String? = null,
    @SerializedName("right_content") val rightContent: String? = null,
    val price: Double = 0.0,
    @SerializedName("sale_price") val salePrice: Double? = null,
    val validity: Int = 0,
)
