/*
 * Groups one subject's id, name and slug with that subject's list of live exam routines.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class LiveExamRoutineResponse(
    @SerializedName("subject_id") val subjectId: Int = 0,
    @SerializedName("subject_name") val subjectName: String = "",
    @SerializedName("subject_slug") val subjectSlug: String = "",
    val routines: List<LiveExamDto> = emptyList()
)
