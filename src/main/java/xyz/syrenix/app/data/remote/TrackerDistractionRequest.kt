/*
 * Gson request body reporting a distraction category, minutes lost and an optional note.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerDistractionRequest(
    val category: String,
    @SerializedName("minutes_lost") val minutesLost: Int,
    val note: String? = null,
)
