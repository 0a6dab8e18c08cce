/*
 * Gson fills this data class from a JSON object's category_id and subject_id keys.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class CategorySubjectDto(
    @SerializedName("category_id") val categoryId: Int,
    @SerializedName("subject_id") val subjectId: Int
)
