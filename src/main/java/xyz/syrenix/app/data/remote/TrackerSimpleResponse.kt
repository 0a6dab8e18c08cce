/*
 * Generic server reply read by Gson, where ok defaults to true and the nullable fields stay null
 * when their keys are absent.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerSimpleResponse(
    val ok: Boolean = true,
    val message: String? = null,
    @SerializedName("fast_track_enabled") val fastTrackEnabled: Boolean? = null,
    @SerializedName("displayed_prediction") val displayedPrediction: Double? = null,
)
