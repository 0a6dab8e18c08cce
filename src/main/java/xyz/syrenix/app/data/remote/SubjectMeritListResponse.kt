/*
 * Carries one subject's ranked merit entries for a period, plus an optional myEntry row.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep their defaults: period stays weekly and entries stays empty.
 */
data class SubjectMeritListResponse(
    @SerializedName("subject_id") val subjectId: Int = 0,
    @SerializedName("subject_name") val subjectName: String = "",
    val period: String = "weekly",
    val entries: List<SubjectMeritEntryDto> = emptyList(),
    @SerializedName("my_entry") val myEntry: SubjectMeritEntryDto? = null,
)
