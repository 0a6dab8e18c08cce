/*
 * Carries one global tracker class record that Gson reads from JSON.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so missing JSON fields become empty strings or zero.
 */
data class GlobalTrackerClassDto(
    val slug: String = "",
    val name: String = "",
    @SerializedName("bn_name") val bnName: String = "",
    val count: Int = 0
)
