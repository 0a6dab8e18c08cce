/*
 * Shows a signed-in user's referral summary and lets them copy or share their own code and apply a
 * friend's code. All sections are drawn from one summary held in `network`. `loadSummary` fills it
 * first from the local cache and then from the server when online. A successful code application
 * passes the returned summary through `showAndCache`, so the screen and the cache stay in step.
 * `LaunchedEffect` starts loading whenever the token or connectivity changes. A blank token
 * replaces the whole body with a login prompt.
 */
package xyz.syrenix.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.ReferralApplyRequest
import xyz.syrenix.app.data.remote.ReferralSummaryResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Emerald as T20Green
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20RoyalTopStart as T20IndigoDeep

/**
 * `dao` is used only for the cached summary and `api` for the two server calls. A blank
 * `prefs.authToken` means logged out. `isOnline` decides whether `loadSummary` reaches the server
 * and whether the apply button is enabled.
 */
@Composable
fun ReferralScreen(
    dao: T20Dao,
    api: T20ApiService,
    prefs: UserPrefsState,
    isOnline: Boolean,
    onBack: () -> Unit,
    onOpenLogin: () -> Unit
) {
    // The context serves both the clipboard lookup in the copy button and `startActivity` for the
    // share chooser.
    val context = androidx.compose.ui.platform.LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Null means no summary has come from either the cache or the server yet. Every section below
    // reads this value and falls back to defaults or hides itself while it is null.
    var network by remember { mutableStateOf<ReferralSummaryResponse?>(null) }
    // Only set around the server fetch. It shows the spinner just while nothing else is available
    // to display.
    var loading by remember { mutableStateOf(false) }
    var friendCode by remember { mutableStateOf("") }
    // True while an apply request is in flight. It keeps the apply button disabled so the same
    // code is not submitted twice.
    var applying by remember { mutableStateOf(false) }

    // A summary from the server is shown and cached under the key that loadSummary reads.
    suspend fun showAndCache(summary: ReferralSummaryResponse) {
        // `network` is assigned before saving, so a failing cache write still leaves the fresh
        // summary on screen. Inside `loadSummary`, such a failure ends up in its catch block.
        network = summary
        OfflineSyncStore.saveCache(dao, "referral_summary", summary)
    }

    // Shows the cached summary first, then refreshes it from the server when online.
    fun loadSummary() {
        // Without a token nothing is read or fetched. The body shows the login card instead.
        if (prefs.authToken.isBlank()) return
        scope.launch {
            // The cache is consulted only while nothing is shown. A rerun after reconnecting
            // therefore never replaces a newer in-memory summary with the older cached one.
            if (network == null) {
                // This key must match the one showAndCache passes to saveCache, or the cached summary
                // is never found.
                OfflineSyncStore.readCache(dao, "referral_summary", ReferralSummaryResponse::class.java)?.let {
                    // `readCache` returns a wrapper, and the summary itself is its `data`.
                    network = it.data
                }
            }
            // When offline, the method stops after the cache step and `loading` is never set. With
            // no cache either, the code card shows its placeholder and its buttons stay disabled.
            if (!isOnline) return@launch
            // Combined with the check in the body, this shows the spinner only while `network` is
            // still null. Otherwise the refresh runs behind the existing content.
            loading = true
            try {
                val response = api.getReferralInfo()
                // An unsuccessful response or an empty body is dropped without a message, leaving
                // whatever was already shown.
                if (response.isSuccessful && response.body() != null) {
                    showAndCache(response.body()!!)
                }
            } catch (_: Exception) {
                // The error is reported only when there is nothing to show. A failed refresh over
                // cached data stays silent. The snackbar runs in its own coroutine because
                // `showSnackbar` suspends until dismissed, and `loading` must not wait for that.
                if (network == null) {
                    scope.launch { snackbar.showSnackbar("নেটওয়ার্ক সমস্যা, আবার চেষ্টা করুন") }
                }
            } finally {
                // Runs after success, after an exception and after an ignored response alike, so
                // the spinner can't stay on.
                loading = false
            }
        }
    }

    // Changing either key reruns this, so logging in or coming back online triggers a fetch.
    // `loadSummary` launches into the screen's remembered scope rather than this effect's scope,
    // so a fetch already running is not cancelled when the keys change.
    LaunchedEffect(prefs.authToken, isOnline) {
        loadSummary()
    }

    Scaffold(
        topBar = {
            T20TopBar(
                title = "🎁 বন্ধুকে রেফার করুন",
                subtitle = "প্রতিটি রেফারে +৭ দিন ফ্রি অ্যাক্সেস / মেয়াদ বৃদ্ধি",
                onBack = onBack
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        if (prefs.authToken.isBlank()) {
            // The logged-out state shows only this card, and `return@Scaffold` skips the whole
            // referral body.
            Box(Modifier.fillMaxSize().padding(innerPadding)) {
                T20EmptyStateCard(
                    title = "রেফারেল কোড পেতে লগইন করুন",
                    message = "বন্ধুকে SYRENIX-তে রেফার করলে আপনি পাবেন ৭ দিন ফ্রি প্রিমিয়াম অ্যাক্সেস — আর আগে থেকেই কেনা থাকলে মেয়াদ আরও +৭ দিন বেড়ে যাবে!",
                    icon = Icons.Default.CardGiftcard,
                    actionLabel = "লগইন / অ্যাকাউন্ট খুলুন",
                    onAction = onOpenLogin
                )
            }
            return@Scaffold
        }

        // The inner 16.dp padding comes after `verticalScroll`, so it belongs to the scrolling
        // content. The Scaffold padding comes before it and stays fixed.
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(22.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(Color(0xFF4F46E5), Color(0xFF0EA5E9), Color(0xFF10B981))
                        )
                    )
                    .padding(20.dp)
            ) {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.20f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.CardGiftcard, null, modifier = Modifier.size(32.dp), tint = Color.White)
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "বন্ধুকে রেফার করুন, পান +৭ দিন ফ্রি!",
                        color = Color.White,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "আপনার কোড দিয়ে বন্ধু নতুন অ্যাকাউন্ট খুললেই আপনার প্রিমিয়াম অ্যাক্সেস ৭ দিন ফ্রি চালু হবে — আর কেনা থাকলে মেয়াদ আরও +৭ দিন বেড়ে যাবে!",
                        color = Color.White.copy(alpha = 0.92f),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The badge appears only when a summary exists and reports active premium.
                    // `formatExpiry` turns a missing or blank expiry into "—".
                    network?.takeIf { it.hasActivePremium }?.let { summary ->
                        Spacer(Modifier.height(12.dp))
                        Surface(shape = RoundedCornerShape(12.dp), color = Color.White.copy(alpha = 0.22f)) {
                            Text(
                                "✅ আপনার প্রিমিয়াম এখনো সক্রিয় — ${formatExpiry(summary.premiumAccessUntil)} পর্যন্ত। রেফারাল কোড দিয়েই ৭ দিন ও যোগ হবে!",
                                modifier = Modifier.padding(12.dp),
                                color = Color.White,
                                fontWeight = FontWeight.ExtraBold,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }

            // The spinner takes the place of the code card, the stats and the lists only during a
            // fetch with no summary yet. Once a cached summary is present, everything renders
            // during the refresh.
            if (loading && network == null) {
                Box(Modifier.fillMaxWidth().padding(28.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // Without a code in the summary, the placeholder text is shown. For example,
                // offline with an empty cache, `network` is null and the card displays the
                // placeholder.
                val code = network?.referralCode.orEmpty().ifBlank { "লোড হচ্ছে..." }
                Card(
                    shape = RoundedCornerShape(18.dp),
                    border = BorderStroke(1.5.dp, T20Indigo.copy(alpha = 0.35f))
                ) {
                    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("🔗 আপনার রেফারেল কোড", fontWeight = FontWeight.Black, color = T20IndigoDeep, fontSize = 15.sp)
                        Spacer(Modifier.height(10.dp))
                        Surface(shape = RoundedCornerShape(14.dp), color = T20Indigo.copy(alpha = 0.10f)) {
                            Text(
                                code,
                                modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp),
                                color = T20Indigo,
                                fontWeight = FontWeight.Black,
                                fontSize = 22.sp
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "বন্ধুকে এই কোডটি শেয়ার করুন — তিনি অ্যাপ খুলে রেফারেল কোডের জায়গায় এটি বসিয়ে দিলেই ৭ দিন ফ্রি প্রিমিয়াম অ্যাক্সেস পাবেন, আর আপনি আপনার মেয়াদ আরও +৭ দিন বাড়িয়ে নেবেন!",
                            fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center
                        )
                        Row(Modifier.padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // `getSystemService` can return null, and the safe call then skips
                            // copying, though the confirmation snackbar is still shown. The
                            // button's `enabled` checks the raw `referralCode` rather than `code`,
                            // so the placeholder text can never be copied.
                            OutlinedButton(
                                onClick = {
                                    val clip = context.getSystemService(ClipboardManager::class.java)
                                    clip?.setPrimaryClip(ClipData.newPlainText("referral_code", code))
                                    scope.launch { snackbar.showSnackbar("রেফারেল কোড কপি হয়েছে") }
                                },
                                enabled = network?.referralCode.isNullOrBlank().not(),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(6.dp))
                                Text("কপি")
                            }
                            Button(
                                onClick = {
                                    val message = network?.shareMessage
                                        ?.takeIf { it.isNotBlank() }
                                        ?: "SYRENIX অ্যাপে জয়েন করুন — আমার রেফারেল কোড: $code — অ্যাপ খুলে রেফারেল কোডের জায়গায় কোডটি বসিয়ে দিন, তাহলেই আপনি ৭ দিন ফ্রি প্রিমিয়াম অ্যাক্সেস পাবেন! 🎉"
                                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                        type = "text/plain"
                                        putExtra(Intent.EXTRA_SUBJECT, "SYRENIX অ্যাপে ৭ দিন ফ্রি! রেফারেল কোড: $code")
                                        putExtra(Intent.EXTRA_TEXT, message)
                                    }
                                    context.startActivity(Intent.createChooser(shareIntent, "রেফারেল কোড শেয়ার করুন"))
                                },
                                enabled = network?.referralCode.isNullOrBlank().not(),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Icon(Icons.Default.Share, null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(6.dp))
                                Text("শেয়ার করুন")
                            }
                        }
                    }
                }

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Card(Modifier.weight(1f), shape = RoundedCornerShape(16.dp)) {
                        Column(Modifier.fillMaxWidth().padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            // Without a summary, the cards show 0 referrals and a 7-day reward. If
                            // the server sends `rewardDaysPerFriend` as 10, the second card shows
                            // +10 instead.
                            Text("${network?.totalReferrals ?: 0}", fontWeight = FontWeight.Black, fontSize = 24.sp, color = T20IndigoDeep)
                            Text("মোট রেফারেল", fontSize = 11.sp)
                        }
                    }
                    Card(Modifier.weight(1f), shape = RoundedCornerShape(16.dp)) {
                        Column(Modifier.fillMaxWidth().padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                "+${network?.rewardDaysPerFriend ?: 7} দিন",
                                fontWeight = FontWeight.Black,
                                fontSize = 24.sp,
                                color = T20Green
                            )
                            Text("প্রতি রেফারে পুরস্কার", fontSize = 11.sp)
                        }
                    }
                }

                // The apply section appears only when the summary explicitly allows it. A null
                // summary or a false flag hides it.
                if (network?.canApplyCode == true) {
                    Card(shape = RoundedCornerShape(16.dp)) {
                        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("🎟️ বন্ধুকে নিয়ে আসুন", fontWeight = FontWeight.Bold, fontSize = 14.sp, color = T20IndigoDeep)
                            Text(
                                "বন্ধুর রেফারেল কোড দিন — দুইজনের জন্য ৭ দিন করে ফ্রি প্রিমিয়াম!",
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            OutlinedTextField(
                                value = friendCode,
                                onValueChange = { friendCode = it },
                                label = { Text("বন্ধুর রেফারেল কোড") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth()
                            )
                            Button(
                                enabled = isOnline && !applying && friendCode.trim().isNotEmpty(),
                                onClick = {
                                    scope.launch {
                                        // `applying` stays true until the end of this coroutine.
                                        // That includes the suspended `showSnackbar` calls, so the
                                        // button remains disabled until the result snackbar is
                                        // dismissed or times out.
                                        applying = true
                                        // Only exceptions thrown by the call reach `onFailure`.
                                        // HTTP error statuses arrive as a response and go through
                                        // the else branch.
                                        runCatching {
                                            api.applyReferralCode(ReferralApplyRequest(friendCode.trim()))
                                        }.onSuccess { response ->
                                            if (response.isSuccessful) {
                                                val body = response.body()
                                                // If the body or its summary is missing, the day
                                                // count is 0. It is used only when the server's
                                                // message is blank. For example, a blank message
                                                // with `rewardDaysPerFriend` of 7 gives a snackbar
                                                // saying 7 days.
                                                val inviterDays = body?.summary?.rewardDaysPerFriend ?: 0
                                                // Storing the returned summary here updates the
                                                // counts and the cache in one step. It can also hide
                                                // this section if the new summary's `canApplyCode`
                                                // is no longer true.
                                                body?.summary?.let { showAndCache(it) }
                                                val inviterMsg = body?.message
                                                    ?.takeIf { it.isNotBlank() }
                                                    ?: "আপনার প্রিমিয়াম মেয়াদ $inviterDays দিন বেড়েছে। 🎉"
                                                snackbar.showSnackbar(inviterMsg)
                                                // The field is cleared only on success, and only
                                                // after the snackbar finishes. On failure the typed
                                                // code stays for editing.
                                                friendCode = ""
                                            } else {
                                                // The error body is read as text and parsed as a
                                                // JSON object. `optString` gives an empty string
                                                // when `message` is absent, and invalid JSON throws
                                                // inside `runCatching`. Both cases fall back to the
                                                // generic failure text.
                                                val bodyText = response.errorBody()?.string().orEmpty()
                                                val message = runCatching {
                                                    org.json.JSONObject(bodyText).optString("message")
                                                }.getOrNull()?.takeIf { it.isNotBlank() } ?: "কোড লাগানো যায়নি"
                                                snackbar.showSnackbar(message)
                                            }
                                        }.onFailure {
                                            snackbar.showSnackbar("নেটওয়ার্ক সমস্যা, আবার চেষ্টা করুন")
                                        }
                                        // Reached on every path, because both the request and the
                                        // error parsing are wrapped in `runCatching`.
                                        applying = false
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) { Text("কোড লাগান") }
                        }
                    }
                }

                // Hidden when the summary is null or its list is empty.
                if (!network?.recentReferrals.isNullOrEmpty()) {
                    Card(shape = RoundedCornerShape(16.dp)) {
                        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("সাম্প্রতিক রেফারেল", fontWeight = FontWeight.Bold, fontSize = 14.sp, color = T20IndigoDeep)
                            network?.recentReferrals.orEmpty().forEach { item ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Icons.Default.Group, null, tint = T20IndigoDeep, modifier = Modifier.size(16.dp))
                                    Spacer(Modifier.width(6.dp))
                                    // `weight(1f)` lets the name take the remaining width, pushing
                                    // the reward days to the row's right edge.
                                    Text(item.friendName, Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                    Text("+${item.rewardDays} দিন", color = T20Green, fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// The date part of the server's premium expiry (for example "2025-03-08" of "2025-03-08 10:00:00").
private fun formatExpiry(raw: String?): String = raw?.take(10)?.ifBlank { null } ?: "—"
