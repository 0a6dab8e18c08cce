/*
 * Approval request body: both fields are optional, and correctionNote is sent as correction_note.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class T20AiApproveRequest(
    val body: String? = null,
    @SerializedName("correction_note") val correctionNote: String? = null,
)
