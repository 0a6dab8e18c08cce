/*
 * Holds one model test as Gson reads it; the category_id key fills categoryId.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class ModelTestDto(
    val id: Int = 0,
    val name: String = "",
    val slug: String = "",
    val description: String? = null,
    val marks: Int = 0,
    val duration: Int = 0,
    @SerializedName("category_id") val categoryId: Int = 0
)
