/*
 * Renders one scrollable form that switches between login and registration, checks the input
 * locally, then calls the remote service and stores the session it returns. Field values, the
 * loading flag and a single error message are remembered Compose state, and every field edit
 * clears the error. A submit runs in the composition's coroutine scope: on success it saves the
 * session through prefs and calls onBack; on failure parseApiError turns the exception message
 * into text. A separate button opens Google sign-in in a browser, but only while isOnline is true.
 */
package xyz.syrenix.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONObject
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService

@Composable
fun AuthScreen(
    service: T20ApiService,
    prefs: UserPrefs,
    prefsState: UserPrefsState,
    isOnline: Boolean,
    onBack: () -> Unit,
) {
    // The context is captured during composition so that openGoogleAuth can start an activity
    // later from a click handler.
    val context = LocalContext.current
    // The scope is tied to this composable, so leaving the screen cancels a request that is still
    // running.
    val scope = rememberCoroutineScope()
    // Toggling this flag changes the labels, shows the extra registration fields and picks
    // register over login on submit; typed values are kept across toggles.
    var isRegistering by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var extraIdentifier by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // A blank value hides the error card. Each check, failure or help button overwrites the single
    // message.
    var errorMessage by remember { mutableStateOf("") }

    fun openGoogleAuth() {
        if (!isOnline) {
            errorMessage = "Google লগইন করতে ইন্টারনেট সংযোগ চালু করুন।"
            return
        }

        // startActivity throws when no app can handle the view intent, and runCatching shows an
        // on-screen error instead of crashing.
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://mcqportal.example/auth/redirect/google?mobile=1")),
            )
        }.onFailure {
            errorMessage = "ব্রাউজার চালু করা যায়নি। অনুগ্রহ করে আবার চেষ্টা করুন।"
        }
    }

    // Picks the first field error from "errors", then "message", else the fallback.
    fun parseApiError(body: String?, fallback: String): String {
        // Example: {"errors":{"email":["taken"]},"message":"Invalid"} yields "taken", and
        // {"message":"Invalid"} yields "Invalid". Text that is not JSON makes JSONObject throw, so
        // getOrDefault returns the fallback.
        if (body.isNullOrBlank()) return fallback
        return runCatching {
            val json = JSONObject(body)
            val firstFieldError = json.optJSONObject("errors")?.let { errors ->
                val keys = errors.keys()
                // Only the first key from the iterator and index 0 of its array are read. A value
                // that is not an array gives null and falls through to message.
                if (keys.hasNext()) errors.optJSONArray(keys.next())?.optString(0) else null
            }
            if (!firstFieldError.isNullOrBlank()) {
                firstFieldError
            } else {
                // optString returns an empty string for a missing key, and takeIf sends that case
                // to the fallback.
                json.optString("message").takeIf { it.isNotBlank() } ?: fallback
            }
        }.getOrDefault(fallback)
    }

    GradientPage {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
        ) {
            SchoolHeader(stats = emptyList(), onBack = onBack)
            Spacer(modifier = Modifier.height(16.dp))
            SchoolSectionTitle(
                title = if (isRegistering) "রেজিস্ট্রেশন" else "লগইন",
                subtitle = if (isRegistering) "এখান থেকেই ছাত্র রেজিস্ট্রেশন সম্পন্ন করুন।" else "আপনার অ্যাকাউন্টে প্রবেশ করুন।",
            )
            Spacer(modifier = Modifier.height(16.dp))
            if (isRegistering) {
                SchoolInputField(label = "নাম", value = name, onValueChange = { name = it; errorMessage = "" })
                SchoolInputField(label = "এসএসসি বা ইউনিক আইডি", value = extraIdentifier, onValueChange = { extraIdentifier = it; errorMessage = "" })
            }
            SchoolInputField(label = "ইমেইল বা মোবাইল", value = email, onValueChange = { email = it; errorMessage = "" })
            SchoolInputField(label = "পাসওয়ার্ড", value = password, onValueChange = { password = it; errorMessage = "" }, isPassword = true)
            if (isRegistering) {
                SchoolInputField(label = "পাসওয়ার্ড নিশ্চিত করুন", value = confirmPassword, onValueChange = { confirmPassword = it; errorMessage = "" }, isPassword = true)
            }
            if (errorMessage.isNotBlank()) SchoolMessageCard(text = errorMessage, error = true)
            // The checks run in the order name, identifier, password length, then confirmation,
            // and stop at the first failure. Example: in login mode with identifier "a@b" and a
            // 5-character password, the length check fires and confirmation is never compared.
            SchoolPrimaryButton(
                text = if (isRegistering) "রেজিস্ট্রেশন করুন" else "লগইন করুন",
                onClick = {
                    val identifier = email.trim()
                    val trimmedName = name.trim()
                    if (isRegistering && trimmedName.isBlank()) {
                        errorMessage = "অনুগ্রহ করে আপনার নাম লিখুন।"
                        return@SchoolPrimaryButton
                    }
                    if (identifier.isBlank()) {
                        errorMessage = "অনুগ্রহ করে সঠিক ইমেইল বা মোবাইল নম্বর লিখুন।"
                        return@SchoolPrimaryButton
                    }
                    if (password.length < 6) {
                        errorMessage = "পাসওয়ার্ড কমপক্ষে ৬ অক্ষরের হতে হবে।"
                        return@SchoolPrimaryButton
                    }
                    if (isRegistering && password != confirmPassword) {
                        errorMessage = "দুটি পাসওয়ার্ড মিলছে না। আবার যাচাই করুন।"
                        return@SchoolPrimaryButton
                    }
                    scope.launch {
                        // Both buttons read enabled = !isLoading, which blocks a second submit
                        // while this request is pending.
                        isLoading = true
                        errorMessage = ""
                        // Any exception reaches onFailure, and its message is passed to
                        // parseApiError as the body. A null or blank message gives the generic
                        // fallback.
                        runCatching {
                            if (isRegistering) {
                                service.register(
                                    name = trimmedName,
                                    login = identifier,
                                    password = password,
                                    passwordConfirmation = confirmPassword,
                                    uniqueId = extraIdentifier,
                                )
                            } else {
                                service.login(login = identifier, password = password)
                            }
                        }.onSuccess { session ->
                            prefs.saveSession(session)
                            onBack()
                        }.onFailure { error ->
                            errorMessage = parseApiError(error.message, "অনুরোধ সম্পন্ন করা যায়নি। আবার চেষ্টা করুন।")
                        }
                        // This runs after either branch, so loading is cleared on failure as well
                        // as on success.
                        isLoading = false
                    }
                },
                loading = isLoading,
                enabled = !isLoading,
            )
            SchoolGoogleButton(onClick = { openGoogleAuth() }, enabled = !isLoading)

            if (!isRegistering) {
                // There is no reset flow here; the click only puts a help message in the error
                // card.
                SchoolSecondaryButton(
                    text = "পাসওয়ার্ড ভুলে গেছেন?",
                    onClick = {
                        errorMessage = "পাসওয়ার্ড পুনরুদ্ধারের জন্য অনুগ্রহ করে সাপোর্ট টিমের সাথে যোগাযোগ করুন।"
                    },
                )
            }

            Spacer(modifier = Modifier.height(14.dp))
            SchoolSectionTitle(
                title = if (isRegistering) "ইতিমধ্যে অ্যাকাউন্ট আছে?" else "নতুন ছাত্র?",
                subtitle = if (isRegistering) "লগইন ট্যাবে ফিরে যেতে নিচের বাটন ব্যবহার করুন।" else "এখান থেকেই রেজিস্ট্রেশন ট্যাবে যাবেন।",
            )
            // Switching modes clears the error so that a message from the other mode does not
            // linger.
            SchoolSecondaryButton(
                text = if (isRegistering) "লগইন ট্যাবে যান" else "রেজিস্ট্রেশন ট্যাবে যান",
                onClick = {
                    isRegistering = !isRegistering
                    errorMessage = ""
                },
            )
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
