/*
 * Holds one subject's favourite live-exam questions read from JSON, and missing keys fall back to
 * zero, an empty name or an empty list.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class LiveExamFavouritesResponse(
    @SerializedName("subject_id") val subjectId: Int = 0,
    @SerializedName("subject_name") val subjectName: String = "",
    val favourites: List<LiveExamResultQuestionDto> = emptyList(),
)
