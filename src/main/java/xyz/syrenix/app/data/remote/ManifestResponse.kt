/*
 * Carries a class's content manifest from the server: its slug, content version, page size and
 * item counts.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class ManifestResponse(
    @SerializedName("class_slug")
    val classSlug: String = "",
    @SerializedName("server_time")
    val serverTime: String? = null,
    @SerializedName("content_version")
    val contentVersion: String = "",
    @SerializedName("per_page")
    val perPage: Int = 500,
    val counts: ManifestCountsDto = ManifestCountsDto(),
)
