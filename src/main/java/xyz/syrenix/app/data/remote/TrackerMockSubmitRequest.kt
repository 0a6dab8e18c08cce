/*
 * Submits a string-keyed map of answer ints and elapsed seconds.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerMockSubmitRequest(
    val answers: Map<String, Int>,
    @SerializedName("duration_seconds") val durationSeconds: Int,
)
