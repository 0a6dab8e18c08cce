/*
 * Wraps the list of classes with the server's time string, as parsed by Gson.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class ClassesResponse(
    @SerializedName("server_time") val serverTime: String? = null,
    val classes: List<ClassDto> = emptyList(),
)
