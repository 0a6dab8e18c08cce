package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.focus.AppUsageTracker
import xyz.syrenix.app.focus.FocusShieldStore
import xyz.syrenix.app.focus.LocalUsageSnapshot
import xyz.syrenix.app.ui.components.T20TopBar

/**
 * Focus Shield and screen time: owns the screen's state holders, the permission disclosure and
 * parent-PIN dialogs, and lays the cards out through FocusShieldLazyContent.
 */
@Composable
fun FocusShieldScreen(
    api: T20ApiService,
    prefs: UserPrefsState,
    isOnline: Boolean,
    onOpenDrawer: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    remember { FocusShieldStore.ensureLoaded(context) }
    val config = FocusShieldStore.config.collectAsState()
    val hasUsageAccess = remember { mutableStateOf(AppUsageTracker.hasUsageAccess(context)) }
    val hasOverlayPerm = remember { mutableStateOf(AppUsageTracker.hasOverlayPermission(context)) }
    val showDisclosureDialog = remember { mutableStateOf<String?>(null) }
    val nowTick = remember { mutableStateOf(System.currentTimeMillis()) }
    val selectedDurationMin = remember { mutableStateOf(30) }
    val pinInput = remember { mutableStateOf("") }
    val pinError = remember { mutableStateOf<String?>(null) }
    val showPinUnlockDialog = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val usageRangeDays = remember { mutableStateOf(1) }
    val usageSnap = remember { mutableStateOf(AppUsageTracker.queryUsageSnapshot(context, 1)) }
    val syncing = remember { mutableStateOf(false) }
    val defaultParentPin = remember { mutableStateOf("") }

    // Returning from the system settings re-checks both permissions and reloads the stats.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        refreshPermissionsAndStats(context, defaultParentPin.value, hasUsageAccess, hasOverlayPerm, usageRangeDays, usageSnap)
    }
    LaunchedEffect(usageRangeDays.value) {
        usageSnap.value = AppUsageTracker.queryUsageSnapshot(context, usageRangeDays.value)
    }
    // The study plan's parent PIN is the PIN that stops the shield early.
    LaunchedEffect(prefs.authToken, isOnline) {
        if (prefs.authToken.isBlank() || !isOnline) return@LaunchedEffect
        val pin = runCatching { api.getTrackerDashboard().body()?.plan?.parentPin }.getOrNull().orEmpty()
        defaultParentPin.value = pin
        refreshPermissionsAndStats(context, pin, hasUsageAccess, hasOverlayPerm, usageRangeDays, usageSnap)
    }
    // The tick drives the countdown and lets a timed shield expire on screen.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000L)
            nowTick.value = System.currentTimeMillis()
        }
    }
    // Keyed on the tick and the config, so the timer and the schedule are re-checked on each change.
    val isBlockingNow = remember(nowTick.value, config.value) { FocusShieldStore.isEffectivelyBlocking(context) }

    Scaffold(
        topBar = {
            T20TopBar(
                title = "ফোকাস শিল্ড ও স্ক্রিন টাইম",
                onOpenDrawer = onOpenDrawer,
                actions = {
                    TopBarRefreshAction(context, defaultParentPin.value, hasUsageAccess, hasOverlayPerm, usageRangeDays, usageSnap)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        FocusShieldLazyContent(
            innerPadding, isBlockingNow, config, context, scope, prefs, isOnline, api,
            hasUsageAccess, hasOverlayPerm, showDisclosureDialog, nowTick, selectedDurationMin,
            pinInput, pinError, showPinUnlockDialog, snackbarHostState, usageSnap, usageRangeDays, syncing,
        )
    }

    showDisclosureDialog.value?.let { kind ->
        val isUsage = kind == "usage"
        AlertDialog(
            onDismissRequest = { showDisclosureDialog.value = null },
            title = { Text(if (isUsage) "📊 ইউসেজ অ্যাক্সেস" else "🛡️ ওভারলে অনুমতি") },
            text = {
                Text(
                    if (isUsage) "SYRENIX শুধু কোন অ্যাপ কতক্ষণ খোলা ছিল সেই সময়ের হিসাব পড়ে স্টাডি বনাম ডিস্ট্র্যাকশন মিটার দেখায়। মেসেজ, ছবি বা ফাইল পড়া হয় না। পরের স্ক্রিনে SYRENIX-এর Usage Access চালু করুন।"
                    else "ফোকাস শিল্ড চালু থাকলে লক করা অ্যাপের উপরে SYRENIX-এর পর্দা দেখাতে এই অনুমতি লাগে। পরের স্ক্রিনে 'অন্য অ্যাপের উপরে দেখান' চালু করুন।"
                )
            },
            confirmButton = { FocusShieldActionButton(context, isUsage, showDisclosureDialog) },
            dismissButton = { TextButton(onClick = { showDisclosureDialog.value = null }) { Text("পরে") } },
        )
    }

    if (showPinUnlockDialog.value) {
        AlertDialog(
            onDismissRequest = { showPinUnlockDialog.value = false },
            title = { Text("🔐 প্যারেন্ট পিন দিন") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("সময় শেষের আগে ফোকাস শিল্ড বন্ধ করতে অভিভাবকের ৪ অঙ্কের পিন লাগবে।")
                    OutlinedTextField(
                        value = pinInput.value,
                        onValueChange = { if (it.length <= 4 && it.all(Char::isDigit)) pinInput.value = it },
                        label = { Text("পিন") },
                        singleLine = true,
                        isError = pinError.value != null,
                        supportingText = pinError.value?.let { msg -> { Text(msg) } },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        visualTransformation = PasswordVisualTransformation(),
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (pinInput.value == config.value.parentPin) {
                        showPinUnlockDialog.value = false
                        turnShieldOffInternal(context, scope, snackbarHostState)
                    } else {
                        pinError.value = "ভুল পিন, আবার চেষ্টা করুন"
                    }
                }) { Text("আনলক") }
            },
            dismissButton = { TextButton(onClick = { showPinUnlockDialog.value = false }) { Text("বাতিল") } },
        )
    }
}

/**
 * Starts the shield for the chosen minutes (0 keeps it on until turned off). A missing usage or
 * overlay permission opens its disclosure instead.
 */
internal fun turnShieldOn(
    context: Context,
    scope: CoroutineScope,
    hasUsageAccess: MutableState<Boolean>,
    showDisclosureDialog: MutableState<String?>,
    hasOverlayPerm: MutableState<Boolean>,
    selectedDurationMin: MutableState<Int>,
    snackbarHostState: SnackbarHostState,
) {
    if (!hasUsageAccess.value) {
        showDisclosureDialog.value = "usage"
        return
    }
    if (!hasOverlayPerm.value) {
        showDisclosureDialog.value = "overlay"
        return
    }
    val mins = selectedDurationMin.value
    FocusShieldStore.update(context) {
        it.copy(isShieldOn = true, shieldUntilMs = if (mins > 0) System.currentTimeMillis() + mins * 60_000L else 0L)
    }
    scope.launch {
        snackbarHostState.showSnackbar(
            if (mins > 0) "🛡️ ফোকাস শিল্ড ${AppUsageTracker.formatMinutesBn(mins)} চালু থাকবে" else "🛡️ ফোকাস শিল্ড চালু হয়েছে"
        )
    }
}

internal fun turnShieldOffInternal(context: Context, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    FocusShieldStore.update(context) { it.copy(isShieldOn = false, shieldUntilMs = 0L) }
    scope.launch { snackbarHostState.showSnackbar("ফোকাস শিল্ড বন্ধ হয়েছে") }
}

/**
 * Re-reads both permissions and the usage stats for the selected range. A 4-digit parent PIN
 * becomes the shield's unlock PIN while the shield has none.
 */
internal fun refreshPermissionsAndStats(
    context: Context,
    defaultParentPin: String,
    hasUsageAccess: MutableState<Boolean>,
    hasOverlayPerm: MutableState<Boolean>,
    usageRangeDays: MutableState<Int>,
    usageSnap: MutableState<LocalUsageSnapshot>,
) {
    hasUsageAccess.value = AppUsageTracker.hasUsageAccess(context)
    hasOverlayPerm.value = AppUsageTracker.hasOverlayPermission(context)
    if (defaultParentPin.length == 4 && FocusShieldStore.ensureLoaded(context).parentPin.isBlank()) {
        FocusShieldStore.update(context) { it.copy(pinLockEnabled = true, parentPin = defaultParentPin) }
    }
    usageSnap.value = AppUsageTracker.queryUsageSnapshot(context, usageRangeDays.value)
}

internal suspend fun syncFocusReportToServer(
    context: Context,
    api: T20ApiService,
    prefs: UserPrefsState,
    snackbarHostState: SnackbarHostState,
    syncing: MutableState<Boolean>,
) {
    syncing.value = true
    val ok = AppUsageTracker.syncTodayUsageToServer(context, api, prefs.authToken)
    syncing.value = false
    snackbarHostState.showSnackbar(if (ok) "✅ আজকের রিপোর্ট সার্ভারে সিঙ্ক হয়েছে" else "রিপোর্ট সিঙ্ক করা যায়নি, পরে আবার চেষ্টা করুন")
}
