/*
 * Sends a login or registration request, chosen by isRegister, and turns the reply into either a
 * stored session or an error text in message. Before the call, loading is raised and message
 * cleared; after either outcome, loading is lowered again. On success the token and user fields go
 * to UserPrefs.setAuth and onBack is called.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.LoginRequest
import xyz.syrenix.app.data.remote.RegisterRequest
import xyz.syrenix.app.data.remote.T20ApiService

suspend fun submitAuth(
    loading: MutableState<Boolean>,
    message: MutableState<String?>,
    api: T20ApiService,
    trimmedName: String,
    trimmedLogin: String,
    prefsState: UserPrefsState,
    isRegister: MutableState<Boolean>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    referralCode: MutableState<String>,
    prefs: UserPrefs,
    onBack: () -> Unit
) {
    loading.value = true
    message.value = null
    // Exceptions from the request, such as network errors, go to onFailure, which shows their
    // localized message or a fixed text.
    runCatching {
        // Both branches send trimmedLogin as both email and mobileNumber. className and
        // referralCode are sent as null when blank.
        if (isRegister.value) {
            api.register(
                RegisterRequest(
                    name = trimmedName,
                    email = trimmedLogin,
                    mobileNumber = trimmedLogin,
                    password = password.value,
                    confirmPassword = confirmPassword.value,
                    className = prefsState.activeClassSlug.takeIf { it.isNotBlank() },
                    referralCode = referralCode.value.trim().takeIf { it.isNotBlank() }
                )
            )
        } else {
            api.login(
                LoginRequest(
                    email = trimmedLogin,
                    mobileNumber = trimmedLogin,
                    password = password.value
                )
            )
        }
    }.onSuccess { response ->
        val body = response.body()
        // A successful status still counts as failure unless the body has both a token and a user.
        if (!response.isSuccessful || body?.token == null || body.user == null) {
            val fallback = if (isRegister.value) {
                "অ্যাকাউন্ট তৈরি করা যায়নি। তথ্য যাচাই করে আবার চেষ্টা করুন।"
            } else {
                "ইমেইল/মোবাইল অথবা পাসওয়ার্ড সঠিক নয়।"
            }
            val errorText = runCatching { response.errorBody()?.string() }.getOrNull()
            // A message in the parsed body wins; otherwise the error body text and the
            // mode-specific fallback go to parseApiError.
            val serverMessage = body?.message ?: parseApiError(errorText, fallback)
            message.value = serverMessage
        } else {
            // The moderation flag is stored as true for admins even when canModerateAi is false.
            prefs.setAuth(
                body.token,
                body.user.name,
                body.user.email,
                body.user.id,
                body.user.isAdmin,
                body.user.canModerateAi || body.user.isAdmin
            )
            onBack()
        }
    }.onFailure { error ->
        message.value = error.localizedMessage ?: "সার্ভারের সাথে সংযোগ ব্যর্থ হয়েছে।"
    }
    loading.value = false
}
