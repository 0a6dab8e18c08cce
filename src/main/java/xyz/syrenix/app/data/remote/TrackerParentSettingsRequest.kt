/*
 * Request body for parent settings; each field defaults to null, so a request may carry any subset
 * of name, phone and PIN.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerParentSettingsRequest(
    @SerializedName("parent_name") val parentName: String? = null,
    @SerializedName("parent_phone") val parentPhone: String? = null,
    @SerializedName("parent_pin") val parentPin: String? = null,
)
