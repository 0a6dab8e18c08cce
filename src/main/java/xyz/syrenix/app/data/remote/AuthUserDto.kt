package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * academicClassId has no default, so Gson cannot use the defaults here: absent booleans read false
 * and absent strings null, despite non-null types.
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
