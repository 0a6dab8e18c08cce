/*
 * Holds token, user and message, each nullable, and none has a default value.
 */
package xyz.syrenix.app.data.remote

data class AuthResponse(
    val token: String?,
    val user: AuthUserDto?,
    val message: String?
)
