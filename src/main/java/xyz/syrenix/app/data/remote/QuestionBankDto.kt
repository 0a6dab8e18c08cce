/*
 * Gson model of one question bank; JSON key category_id fills categoryId, and description may be
 * null.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class QuestionBankDto(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String?,
    @SerializedName("category_id") val categoryId: Int
)
