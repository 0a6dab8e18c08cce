/*
 * Carries a single question ID, which Gson serializes under the JSON key question_id.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class FavouriteToggleRequest(
    @SerializedName("question_id") val questionId: Int,
)
