package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson uses the defaults here: absent booleans read false and absent
 * strings read "" or null, as typed.
 */
data class AuthUserDto(
    val id: Int = 0,
    val name: String = "",
    val email: String = "",
    val role: String? = null,
    @SerializedName("is_admin")
    val isAdmin: Boolean = false,
    @SerializedName("can_moderate_ai")
    val canModerateAi: Boolean = false,
    @SerializedName("referral_code")
    val referralCode: String? = null,
    @SerializedName("has_premium_access")
    val hasPremiumAccess: Boolean = false,
    @SerializedName("premium_access_until")
    val premiumAccessUntil: String? = null,
    @SerializedName("academic_class_id")
    val academicClassId: Int? = null
)
