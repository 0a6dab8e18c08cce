package xyz.syrenix.app.ui.screens

import kotlinx.coroutines.runBlocking
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.remote.AuthUserDto
import xyz.syrenix.app.data.remote.LoginRequest

/**
 * Signs in through the stand-in and stores the session as the sign-in screen does, then waits until the app's
 * API client, which picks the stored token up asynchronously, speaks as that user.
 */
internal fun SyreNixApp.signIn(login: String = "student@syrenix.test", password: String = "student123"): AuthUserDto = runBlocking {
    val auth = api.login(LoginRequest(login = login, password = password)).body()!!
    val user = auth.user!!
    prefs.setAuth(auth.token!!, user.name, user.email, user.id, user.isAdmin, user.canModerateAi)
    repeat(250) { if (api.getMe().body()?.user?.id == user.id) return@runBlocking user; Thread.sleep(20) }
    error("The API client never carried the token of $login")
}
