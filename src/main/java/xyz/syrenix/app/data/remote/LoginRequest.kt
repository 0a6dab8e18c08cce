package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Email repeats login unless given, so both keys carry the same value.
 */
data class LoginRequest(
    val login: String,
    // Defaults to the value of `login`.
    val email: String = login,
    val password: String,
    @SerializedName("device_name") val deviceName: String = "Android"
)
