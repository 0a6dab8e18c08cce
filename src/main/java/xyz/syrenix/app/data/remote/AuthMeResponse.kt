/*
 * Wraps one optional AuthUserDto, which stays null when the reply omits it.
 */
package xyz.syrenix.app.data.remote

data class AuthMeResponse(
    val user: AuthUserDto? = null
)
