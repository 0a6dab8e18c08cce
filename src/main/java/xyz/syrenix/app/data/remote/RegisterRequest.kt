/*
 * Registration body that Gson serializes, sending each annotated property under its snake_case
 * JSON key.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Defaults copy earlier parameters: leaving out email reuses login, and leaving out classSlug
 * reuses academicClassSlug, so both class keys carry the same slug.
 */
data class RegisterRequest(
    val name: String,
    val login: String,
    val email: String = login,
    val password: String,
    @SerializedName("password_confirmation")
    val passwordConfirmation: String,
    @SerializedName("academic_class_slug")
    val academicClassSlug: String? = null,
    @SerializedName("class_slug")
    val classSlug: String? = academicClassSlug,
    @SerializedName("referral_code")
    val referralCode: String? = null,
    @SerializedName("device_name")
    val deviceName: String = "Android",
)
