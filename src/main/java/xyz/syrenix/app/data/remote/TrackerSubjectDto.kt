package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so under Gson an absent displayed_prediction reads 40.0.
 */
data class TrackerSubjectDto(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("displayed_prediction") val displayedPrediction: Double = 40.0,
    @SerializedName("targets_achieved") val targetsAchieved: Int = 0,
    @SerializedName("targets_missed") val targetsMissed: Int = 0
)
