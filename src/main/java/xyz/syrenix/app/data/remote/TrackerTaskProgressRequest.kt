/*
 * Request body for reporting task progress: an action string plus optional homework answer and CQ
 * score.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerTaskProgressRequest(
    val action: String,
    @SerializedName("homework_answer") val homeworkAnswer: String? = null,
    @SerializedName("cq_score") val cqScore: Double? = null,
)
