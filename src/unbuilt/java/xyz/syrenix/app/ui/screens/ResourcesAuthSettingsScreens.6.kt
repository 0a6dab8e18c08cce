package xyz.syrenix.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.ui.components.T20TopBar

/**
 * Shows a profile card when a non-blank auth token is stored, otherwise a login or register form.
 * When enabled is false, the submit button is disabled, Google sign-in only shows a note, and the
 * same note is shown under the form.
 */
@Composable
fun AuthScreen(
    api: T20ApiService,
    prefs: UserPrefs,
    prefsState: UserPrefsState,
    enabled: Boolean,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var isRegister by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }; var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }; var confirm by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }; var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Opens the Google sign-in page in the browser; reports an error when sign-in is unavailable.
    fun openGoogleAuth() {
        if (!enabled) {
            error = "লগইন ছাড়াই আপনি সম্পূর্ণ অফলাইনে MCQ, নোটস ও প্রশ্নব্যাংক পড়তে পারবেন।"
            return
        }
        // startActivity throws when no app can handle the view intent. Its message is shown as the
        // error.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://syrenix.example/auth/google")))
        }.onFailure { error = it.message }
    }

    // imePadding plus the inner scroll keep the lower fields reachable while the keyboard is open.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).imePadding()) {
        T20TopBar(if (prefsState.authToken.isNotBlank()) "আমার প্রোফাইল" else if (isRegister) "নতুন অ্যাকাউন্ট" else "লগইন", onBack = onBack)
        val panelScroll = rememberScrollState()
        Column(Modifier.fillMaxSize().verticalScroll(panelScroll).padding(20.dp).navigationBarsPadding(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (prefsState.authToken.isNotBlank()) {
                Card(shape = RoundedCornerShape(18.dp)) {
                    Column(Modifier.fillMaxWidth().padding(20.dp)) {
                        Text(prefsState.userName.ifBlank { "শিক্ষার্থী" }, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                        Text(prefsState.userEmail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(8.dp)); Text("নির্বাচিত শ্রেণি: ${prefsState.activeClassName}", style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(16.dp))
                        // The server logout is wrapped in runCatching so clearAuth still runs when
                        // the call fails, for example offline.
                        OutlinedButton(
                            onClick = { scope.launch { runCatching { api.profileLogout() }; prefs.clearAuth() } },
                            shape = RoundedCornerShape(12.dp)
                        ) { Text("প্রোফাইল থেকে সাইন আউট") }
                    }
                }
            } else {
                if (isRegister) { OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("পূর্ণ নাম") }) }
                OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("ইমেইল") }, placeholder = { Text("you@mail.example") })
                OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("পাসওয়ার্ড") }, visualTransformation = PasswordVisualTransformation())
                if (isRegister) {
                    OutlinedTextField(confirm, { confirm = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("পাসওয়ার্ড নিশ্চিত করুন") }, visualTransformation = PasswordVisualTransformation())
                    // The code is uppercased on every edit, so typed "sch01" becomes "SCH01".
                    OutlinedTextField(code, { code = it.uppercase() }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("প্রতিষ্ঠানের কোড (ঐচ্ছিক)") }, placeholder = { Text("উদাহরণ: SCH01") })
                }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                // Setting loading before launching disables the button at once, which blocks a
                // second submit while a request is in flight.
                Button(onClick = {
                    loading = true; error = null
                    scope.launch {
                        runCatching {
                            if (isRegister) {
                                // This calls the standard error() function, because the String?
                                // state named error cannot be invoked. It throws with this
                                // message, and onFailure shows it, so mismatched passwords never
                                // reach the network.
                                if (password != confirm) error("পাসওয়ার্ড মিলছে না")
                                // The role is always "student". A blank institution code is sent
                                // as null so the optional field is left empty rather than sent as
                                // "".
                                val response = api.register(RegisterRequest(name.trim(), email.trim(), password, "student", code.trim().ifBlank { null }))
                                // Anything thrown from here on skips saveAuth and onBack and lands
                                // in onFailure, so the screen closes only after credentials are
                                // saved.
                                val body = response.check()
                                prefs.saveAuth(body.token, body.user)
                            } else {
                                val response = api.login(LoginRequest(email.trim(), password))
                                val body = response.check()
                                prefs.saveAuth(body.token, body.user)
                            }
                            onBack()
                        }.onFailure { error = it.message ?: "পরবর্তীতে আবার চেষ্টা করুন।" }
                        // This runs after both success and failure because runCatching absorbs the
                        // exception, so the button is always re-enabled.
                        loading = false
                    }
                }, Modifier.fillMaxWidth().height(50.dp), enabled = !loading && enabled, shape = RoundedCornerShape(12.dp)) {
                    Text(if (loading) "অপেক্ষা করুন…" else if (isRegister) "সাইন আপ" else "লগইন")
                }
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    HorizontalDivider(Modifier.weight(1f))
                    Text("  অথবা  ", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                    HorizontalDivider(Modifier.weight(1f))
                }
                // This button only checks loading. The enabled check happens inside
                // openGoogleAuth, which reports the offline note instead of opening the browser.
                OutlinedButton(
                    onClick = { openGoogleAuth() },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !loading,
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.2.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.55f))
                ) {
                    Text("G", color = Color(0xFFDB4437), fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.width(10.dp))
                    Text(if (isRegister) "Google দিয়ে সাইন আপ করুন" else "Google দিয়ে সাইন ইন করুন", fontWeight = FontWeight.Bold)
                }
                // Switching modes clears only the error and the confirmation. Name, email,
                // password and code are kept.
                TextButton(onClick = { isRegister = !isRegister; error = null; confirm = "" }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    Text(if (isRegister) "ইতিমধ্যে অ্যাকাউন্ট আছে? লগইন করুন" else "অ্যাকাউন্ট নেই? রেজিস্টার করুন")
                }
                if (!enabled) {
                    Text("লগইন ছাড়াই আপনি সম্পূর্ণ অফলাইনে MCQ, নোটস ও প্রশ্নব্যাংক পড়তে পারবেন।", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
