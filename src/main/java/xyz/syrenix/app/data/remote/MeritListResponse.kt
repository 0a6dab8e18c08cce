/*
 * Carries a merit list reply parsed by Gson; the exam_topic and my_entry keys fill camelCase
 * fields, and myEntry may be null.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class MeritListResponse(
    val published: Boolean = false,
    val message: String? = null,
    @SerializedName("exam_topic") val examTopic: String? = null,
    val marks: Int = 0,
    val entries: List<MeritEntryDto> = emptyList(),
    @SerializedName("my_entry") val myEntry: MeritEntryDto? = null
)
