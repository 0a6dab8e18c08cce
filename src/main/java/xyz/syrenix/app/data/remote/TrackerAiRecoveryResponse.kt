/*
 * Carries a recovery result read through Gson, mapping the JSON key target_prediction onto
 * targetPrediction; each field has its own default value.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerAiRecoveryResponse(
    val zone: String = "yellow",
    val prediction: Double = 40.0,
    @SerializedName("target_prediction") val targetPrediction: Double = 85.0,
    val source: String = "rule_engine",
    val roadmap: String = "",
)
