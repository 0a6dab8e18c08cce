/*
 * Holds the server's reply to an exam submission, read by Gson through snake_case keys.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent fields keep the defaults shown.
 */
data class VideoChapterExamSubmitResponse(
    val ok: Boolean = true,
    @SerializedName("has_plan")
    val hasPlan: Boolean = false,
    val passed: Boolean = false,
    @SerializedName("accuracy_percent")
    val accuracyPercent: Double = 0.0,
    @SerializedName("displayed_prediction")
    val displayedPrediction: Double? = null,
    val zone: String? = null,
    val message: String? = null
)
