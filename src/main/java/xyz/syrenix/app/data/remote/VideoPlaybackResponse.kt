package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * allowed is false when the student may not watch the video; message then says why.
 */
data class VideoPlaybackResponse(
    val allowed: Boolean = false,
    @SerializedName("stream_url") val streamUrl: String? = null,
    @SerializedName("watermark_text") val watermarkText: String? = null,
    val message: String? = null,
    @SerializedName("download_url") val downloadUrl: String? = null,
)
