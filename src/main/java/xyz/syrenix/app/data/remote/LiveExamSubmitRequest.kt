/*
 * Request body pairing string-keyed answers with the time taken, sent as time_taken.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class LiveExamSubmitRequest(
    val answers: Map<String, String>,
    @SerializedName("time_taken") val timeTaken: Int
)
