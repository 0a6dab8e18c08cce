/*
 * Shows one modal bottom sheet for the study tracker and picks its content from activeSheet: a
 * focus timer, an AI recovery view, a parent report and link panel, a freeze pass form, a
 * distraction log, a school exam score form, or a new plan prompt. Each branch keeps its own form
 * state in remembered Compose state, so that state lasts only while that branch stays composed.
 * Saving and loading are handed to suspend helpers launched on the sheet's coroutine scope, and
 * those helpers receive the dao, the api, the isOnline flag and the onMessage and onDismiss
 * callbacks. The caller owns visibility: the sheet exists only while activeSheet is not NONE, so
 * onDismiss must move activeSheet back to NONE for the sheet to close.
 */
package xyz.syrenix.app.ui.screens

import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.ParentDetailedSummaryResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerAiRecoveryResponse
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.focus.AppUsageTracker
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Composable entry point for every tracker tool sheet. The opt-ins are needed because
 * ModalBottomSheet and FlowRow are experimental APIs. plan supplies the parent and freeze fields,
 * firstTaskId is passed on to the save and freeze helpers, and aiRecovery being null means the AI
 * result has not arrived yet.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun StudyTrackerToolSheets(
    activeSheet: ActiveToolSheet,
    plan: TrackerPlanDto,
    firstTaskId: Int?,
    aiRecovery: TrackerAiRecoveryResponse?,
    dao: T20Dao,
    api: T20ApiService,
    isOnline: Boolean,
    onDismiss: () -> Unit,
    onRefreshAi: () -> Unit,
    onMessage: (String) -> Unit,
    onResetPlan: () -> Unit,
) {
    // Returning before anything is remembered means that no sheet, scope or branch state exists
    // while NONE is active, so reopening any tool starts from fresh defaults.
    if (activeSheet == ActiveToolSheet.NONE) return
    // Coroutines launched from this scope are cancelled when this composable leaves composition,
    // and that includes the moment activeSheet becomes NONE.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Used only by the parent view's copy button, which puts the portal link and PIN on the system
    // clipboard.
    val clipboard = LocalClipboardManager.current

    // Swiping the sheet down or tapping outside it calls onDismiss. The sheet stays visible until
    // the caller changes activeSheet to NONE.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp),
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        // The column scrolls because the parent view can grow taller than the screen. Navigation
        // bar padding keeps the bottom buttons clear of the system bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Only the matching branch composes, and each branch creates its own remembered state.
            // Switching between tools therefore drops the previous tool's form values.
            when (activeSheet) {
                ActiveToolSheet.FOCUS_TIMER -> {
                    // The timer's defaults match the 25 minute chip, so remainingSeconds starts at
                    // 25 * 60 = 1500. studiedSeconds counts time actually run and decides whether
                    // the save button appears.
                    val selectedMinutes = remember { mutableStateOf(25) }
                    val remainingSeconds = remember { mutableStateOf(25 * 60) }
                    val studiedSeconds = remember { mutableStateOf(0) }
                    val running = remember { mutableStateOf(false) }

                    // The effect is keyed on running.value, so each start or pause cancels the
                    // previous coroutine and starts runStudyTimer again with the same three state
                    // holders.
                    LaunchedEffect(running.value) {
                        runStudyTimer(running, remainingSeconds, studiedSeconds)
                    }

                    Text(
                        text = "⏱️ ফোকাস স্টাডি টাইমার",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        text = "অমনোযোগ ছাড়াই পড়ুন — সময় সরাসরি Study Hr লিডারবোর্ড ও Self-Study (২০%) এ যুক্ত হবে।",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Picking a chip is ignored while the timer runs. When the timer is
                        // paused, picking one resets the countdown and the studied time: choosing
                        // 50 sets remainingSeconds to 3000 and studiedSeconds to 0, which also
                        // hides the save button.
                        listOf(15, 25, 50).forEach { m ->
                            FilterChip(
                                modifier = Modifier.weight(1f),
                                selected = selectedMinutes.value == m,
                                onClick = {
                                    if (!running.value) {
                                        selectedMinutes.value = m
                                        remainingSeconds.value = m * 60
                                        studiedSeconds.value = 0
                                    }
                                },
                                label = { Text("$m মিনিট") },
                            )
                        }
                    }
                    // coerceAtLeast(1) keeps the division on the next line from ever dividing by
                    // zero. Progress is the elapsed fraction: with 25 minutes selected and 900
                    // seconds left, it is 1 - 900 / 1500 = 0.4.
                    val totalSeconds = (selectedMinutes.value * 60).coerceAtLeast(1)
                    val progress = 1f - remainingSeconds.value / totalSeconds.toFloat()
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Box(
                            modifier = Modifier.size(164.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // This ring is always drawn full, so it serves as the grey track
                            // behind the emerald progress arc.
                            CircularProgressIndicator(
                                progress = { 1f },
                                modifier = Modifier.fillMaxSize(),
                                color = MaterialTheme.colorScheme.surfaceVariant,
                                strokeWidth = 10.dp,
                                strokeCap = StrokeCap.Round,
                            )
                            // The value is clamped to 0..1 so the arc stays valid even if
                            // remainingSeconds ends up outside 0..totalSeconds.
                            CircularProgressIndicator(
                                progress = { progress.coerceIn(0f, 1f) },
                                modifier = Modifier.fillMaxSize(),
                                color = T20Emerald,
                                strokeWidth = 10.dp,
                                strokeCap = StrokeCap.Round,
                            )
                            // Formats the countdown as mm:ss with zero padding. For example, 1500
                            // seconds shows 25:00 and 65 seconds shows 01:05.
                            Text(
                                text = "${(remainingSeconds.value / 60).toString().padStart(2, '0')}:" +
                                    (remainingSeconds.value % 60).toString().padStart(2, '0'),
                                fontSize = 34.sp,
                                fontWeight = FontWeight.ExtraBold,
                            )
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Toggling running is the only thing this button does. The LaunchedEffect
                        // keyed on running then starts or stops the countdown.
                        Button(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            onClick = { running.value = !running.value },
                            shape = RoundedCornerShape(14.dp),
                        ) {
                            Text(if (running.value) "পজ করুন" else "শুরু করুন")
                        }
                        // Saving is offered only when the timer is paused and at least 60 studied
                        // seconds have built up, so runs shorter than a minute cannot be recorded
                        // from here.
                        if (studiedSeconds.value >= 60 && !running.value) {
                            FilledTonalButton(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(48.dp),
                                onClick = {
                                    scope.launch {
                                        // The save receives the seconds actually studied and,
                                        // separately, the minutes of the chosen preset.
                                        // firstTaskId may be null, and that value is passed
                                        // through unchanged.
                                        recordStudySession(
                                            studySeconds = studiedSeconds.value,
                                            minutes = selectedMinutes.value,
                                            firstTaskId = firstTaskId,
                                            isOnline = isOnline,
                                            onMessage = onMessage,
                                            onDismiss = onDismiss,
                                            dao = dao,
                                            api = api,
                                        )
                                    }
                                },
                                shape = RoundedCornerShape(14.dp),
                            ) {
                                Text("⏱️ স্টাডি সেভ করুন")
                            }
                        }
                    }
                }
                // The AI coach branch only displays aiRecovery. Refreshing is left entirely to the
                // caller through onRefreshAi.
                ActiveToolSheet.AI_COACH -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "🤖 AI স্টাডি কোচ (রিকভারি রোডম্যাপ)",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.ExtraBold,
                        )
                        TextButton(onClick = onRefreshAi) { Text("রিফ্রেশ") }
                    }
                    // A null aiRecovery shows a spinner with no timeout. The spinner stays until
                    // the caller supplies a non-null response.
                    if (aiRecovery == null) {
                        Box(modifier = Modifier.fillMaxWidth().padding(28.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    } else {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                        ) {
                            // The response is handed as a whole to AiRecoveryContent, which draws
                            // it inside a tinted surface.
                            AiRecoveryContent(aiRecovery)
                        }
                    }
                }
                ActiveToolSheet.PARENT_VIEW -> {
                    // These holders are keyed on plan.id. They reload their values from the plan
                    // whenever a different plan arrives, and keep any local edits while the same
                    // plan stays shown.
                    val parentName = remember(plan.id) { mutableStateOf(plan.parentName.orEmpty()) }
                    val parentPhone = remember(plan.id) { mutableStateOf(plan.parentPhone.orEmpty()) }
                    // parentPin is not passed through orEmpty as name and phone are. Its value is
                    // later compared with ifBlank, and a blank value falls back to plan.parentPin.
                    val parentPin = remember(plan.id) { mutableStateOf(plan.parentPin) }
                    // Unlike the fields above, this holder has no plan.id key, so the PIN reveal
                    // toggle keeps its value when the plan changes while the branch stays
                    // composed.
                    val pinRevealed = remember { mutableStateOf(false) }
                    val parentSummary = remember(plan.id) {
                        mutableStateOf<ParentDetailedSummaryResponse?>(null)
                    }
                    // Loading starts as true so the spinner shows until loadParentSummary has run
                    // for the current plan.
                    val parentSummaryLoading = remember(plan.id) { mutableStateOf(true) }
                    // The on-device usage snapshot is queried once, when this branch first
                    // composes, and is not refreshed while the sheet stays open. It is the
                    // fallback whenever the remote usage data is missing.
                    val localSnapshot = remember { AppUsageTracker.queryUsageSnapshot(context, 7) }

                    // Runs again whenever the plan or the connectivity changes. It passes the
                    // loading and summary holders for loadParentSummary to update.
                    LaunchedEffect(plan.id, isOnline) {
                        loadParentSummary(dao, isOnline, parentSummaryLoading, parentSummary, api)
                    }

                    Text(
                        "👨‍👩‍👧 প্যারেন্ট ভিউ — বিস্তারিত রিপোর্ট",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        "অভিভাবক এখানে শিক্ষার্থীর মিস করা পড়া, কোথায় উন্নতি ও ফোকাস দরকার এবং মোবাইলে Facebook/YouTube বনাম SYRENIX ব্যবহারের সম্পূর্ণ রিপোর্ট দেখতে পারবেন।",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The figures below come from the server's mobileUsage when it exists and
                    // reports hasData. Otherwise they come from the local snapshot, one value at a
                    // time.
                    val summary = parentSummary.value
                    val mobile = summary?.mobileUsage
                    // The !! uses on the following lines rely on this check, because mobileOk is
                    // true only when mobile is not null.
                    val mobileOk = mobile != null && mobile.hasData
                    val displayWeekT20 = if (mobileOk) mobile!!.weekSyrenixMinutes else localSnapshot.syrenixMinutes
                    val displayWeekDistraction = if (mobileOk) {
                        mobile!!.weekDistractionMinutes
                    } else {
                        localSnapshot.distractionMinutes
                    }
                    val displayFocusScore = if (mobileOk) mobile!!.weekFocusScore else localSnapshot.focusScorePercent
                    // The usage block appears when either source can supply data: remote data with
                    // hasData, or local usage access granted on this device.
                    val usageAccessOk = mobileOk || localSnapshot.hasUsageAccess

                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = T20Indigo.copy(alpha = 0.08f),
                        border = BorderStroke(1.dp, T20Indigo.copy(alpha = 0.28f)),
                    ) {
                        // StudyTrackerToolSheetsContent returns a composable function, and the
                        // trailing () calls it right away inside this surface.
                        StudyTrackerToolSheetsContent(
                            showUsageBlock = usageAccessOk,
                            studyMins = displayWeekT20,
                            distMins = displayWeekDistraction,
                            hasRemote = mobileOk,
                            remoteUsage = mobile,
                            localWeekUsage = localSnapshot,
                            focusScore = displayFocusScore,
                        )()
                    }

                    when {
                        // While the load runs, a small spinner shows. When loading has finished
                        // but no summary arrived, neither card is drawn.
                        parentSummaryLoading.value -> Box(
                            modifier = Modifier.fillMaxWidth().padding(12.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp))
                        }
                        summary != null -> {
                            // The missed-work card is drawn in rose when missedCount is above zero
                            // and in emerald otherwise. For example, 3 missed tasks give a rose
                            // card and 0 give an emerald one.
                            val summaryColor = if (summary.missedCount > 0) T20Rose else T20Emerald
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(16.dp),
                                color = summaryColor.copy(alpha = 0.08f),
                                border = BorderStroke(1.dp, summaryColor.copy(alpha = 0.3f)),
                            ) {
                                MissedContent(summary = summary)
                            }
                            // The weak chapters card appears only when at least one of
                            // weakChapters or focusPoints has entries.
                            if (summary.weakChapters.isNotEmpty() || summary.focusPoints.isNotEmpty()) {
                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(16.dp),
                                    color = T20Amber.copy(alpha = 0.09f),
                                    border = BorderStroke(1.dp, T20Amber.copy(alpha = 0.35f)),
                                ) {
                                    WeakChaptersContent(summary = summary)
                                }
                            }
                        }
                    }

                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        color = T20Emerald.copy(alpha = 0.1f),
                        border = BorderStroke(1.dp, T20Emerald.copy(alpha = 0.35f)),
                    ) {
                        // It receives the same pin and phone holders as the portal form below, so
                        // edits made in that form show up here in the same composition.
                        ParentLinkContent(plan = plan, parentPin = parentPin, parentPhone = parentPhone)
                    }

                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                    ) {
                        // The portal form edits the shared name, phone and PIN holders. It also
                        // gets the scope and api so it can launch its own calls and report through
                        // onMessage and onDismiss.
                        ParentPortalContent(
                            parentName = parentName,
                            parentPhone = parentPhone,
                            parentPin = parentPin,
                            scope = scope,
                            api = api,
                            onMessage = onMessage,
                            onDismiss = onDismiss,
                            pinRevealed = pinRevealed,
                        )
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The copy places the portal URL and the PIN in one string. A blank edited
                        // PIN falls back to plan.parentPin, so clearing the field still copies the
                        // plan's PIN. The sheet is dismissed before the confirmation message is
                        // sent.
                        OutlinedButton(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            onClick = {
                                val text = "${plan.parentPortalUrl} (PIN: ${parentPin.value.ifBlank { plan.parentPin }})"
                                clipboard.setText(AnnotatedString(text))
                                onDismiss()
                                onMessage("📋 প্যারেন্ট লিংক ও পিন কপি হয়েছে!")
                            },
                            shape = RoundedCornerShape(14.dp),
                        ) {
                            Text("লিংক কপি করুন")
                        }
                        // Builds a multi-line share message from the same URL and the same PIN
                        // fallback as the copy button, then opens it in the system share chooser.
                        Button(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            onClick = {
                                val shareText = "আসসালামু আলাইকুম! আমার SYRENIX লাইভ স্টাডি প্রগ্রেস দেখুন:\n" +
                                    "লিংক: ${plan.parentPortalUrl}\n" +
                                    "প্যারেন্ট পিন: ${parentPin.value.ifBlank { plan.parentPin }}"
                                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                                    // A text/plain type with EXTRA_TEXT lets any app that accepts
                                    // a plain text share receive the message.
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TEXT, shareText)
                                }
                                context.startActivity(Intent.createChooser(sendIntent, "প্যারেন্ট লিংক শেয়ার করুন"))
                            },
                            shape = RoundedCornerShape(14.dp),
                        ) {
                            Text("লিংক শেয়ার করুন")
                        }
                    }
                }
                ActiveToolSheet.FREEZE_PASS -> {
                    // The default reason equals the first chip's label, so that chip starts
                    // selected. Typing custom text that matches no label leaves every chip
                    // unselected, and the typed text is what gets submitted.
                    val reason = remember { mutableStateOf("অসুস্থতা / জ্বর") }
                    // Remaining freezes are clamped at zero. For example, freezesMax 3 with
                    // freezesUsed 1 shows 2 / 3, and freezesUsed 4 shows 0 / 3.
                    val freezesRemaining = (plan.freezesMax - plan.freezesUsed).coerceAtLeast(0)
                    Text(
                        "❄️ Emergency Freeze Pass",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        "এই মাসে বাকি আছে: $freezesRemaining / ${plan.freezesMax} দিন। অসুস্থতা বা জরুরি দিনে ব্যাকলগ পেনাল্টি থেকে বাঁচুন।",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        listOf(
                            "অসুস্থতা / জ্বর",
                            "ফ্যামিলি ইমার্জেন্সি",
                            "পরীক্ষা / স্কুল ব্যস্ততা",
                        ).forEach { label ->
                            FilterChip(
                                selected = reason.value == label,
                                onClick = { reason.value = label },
                                label = { Text(label) },
                            )
                        }
                    }
                    OutlinedTextField(
                        value = reason.value,
                        onValueChange = { reason.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("অন্য কারণ (ঐচ্ছিক)") },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                    )
                    // The button is disabled once no freezes remain. firstTaskId is passed to
                    // submitFreezePass as its trackerId, and the reason is sent exactly as it
                    // appears in the field, which may be edited or blank.
                    Button(
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        enabled = freezesRemaining > 0,
                        onClick = {
                            scope.launch {
                                submitFreezePass(
                                    trackerId = firstTaskId,
                                    reason = reason.value,
                                    onMessage = onMessage,
                                    onDismiss = onDismiss,
                                    api = api,
                                )
                            }
                        },
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text("❄️ ফ্রিজ দিন / ব্যাকলগ কভার করুন")
                    }
                }
                ActiveToolSheet.DISTRACTION -> {
                    // type holds the machine key from the pairs below, not the label shown on
                    // screen. The defaults match the social media chip and the 30 minute chip.
                    val type = remember { mutableStateOf("social_media") }
                    val minutes = remember { mutableStateOf(30) }
                    Text(
                        "📵 ডিস্ট্রাকশন লগ",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        "টার্গেট মিস হলে কী কারণে সময় নষ্ট হয়েছে তা নির্বাচন করুন:",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Each pair maps a key, which is what gets submitted, to its on-screen
                        // label. Chip selection compares keys only.
                        listOf(
                            "social_media" to "সোশ্যাল মিডিয়া",
                            "excessive_note_taking" to "শুধুই নোট তৈরি",
                            "gaming" to "গেমিং / ইউটিউব",
                            "fatigue_health" to "ক্লান্তি / অসুস্থতা",
                            "procrastination" to "আলসেমি",
                        ).forEach { (key, label) ->
                            FilterChip(
                                selected = type.value == key,
                                onClick = { type.value = key },
                                label = { Text(label) },
                            )
                        }
                    }
                    Text("নষ্ট সময় (মিনিট)", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The wasted minutes come only from these fixed presets, so
                        // submitDistraction always receives 15, 30, 60 or 120.
                        listOf(15, 30, 60, 120).forEach { m ->
                            FilterChip(
                                modifier = Modifier.weight(1f),
                                selected = minutes.value == m,
                                onClick = { minutes.value = m },
                                label = { Text("$m ম") },
                            )
                        }
                    }
                    Button(
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        onClick = {
                            scope.launch {
                                // Everything is passed through unchanged. Whether the entry goes
                                // through the dao or the api depends on isOnline inside
                                // submitDistraction.
                                submitDistraction(
                                    isOnline = isOnline,
                                    onMessage = onMessage,
                                    onDismiss = onDismiss,
                                    dao = dao,
                                    type = type.value,
                                    minutes = minutes.value,
                                    api = api,
                                )
                            }
                        },
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text("📵 ডিস্ট্রাকশন সেভ করুন")
                    }
                }
                ActiveToolSheet.SCHOOL_EXAM -> {
                    // All three fields are held as raw text and parsed only when the button is
                    // pressed. The total defaults to 100.
                    val examName = remember { mutableStateOf("") }
                    val marks = remember { mutableStateOf("") }
                    val total = remember { mutableStateOf("100") }
                    Text(
                        "🏫 স্কুল/কলেজ পরীক্ষার নম্বর",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        "প্রাতিষ্ঠানিক পরীক্ষার মার্কস দিলে আপনার লাইভ প্রেডিকশন আরও নির্ভুল হবে।",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    OutlinedTextField(
                        value = examName.value,
                        onValueChange = { examName.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("পরীক্ষার নাম (ঐচ্ছিক)") },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        OutlinedTextField(
                            modifier = Modifier.weight(1f),
                            value = marks.value,
                            onValueChange = { marks.value = it },
                            label = { Text("পেয়েছেন") },
                            singleLine = true,
                            shape = RoundedCornerShape(14.dp),
                        )
                        OutlinedTextField(
                            modifier = Modifier.weight(1f),
                            value = total.value,
                            onValueChange = { total.value = it },
                            label = { Text("মোট") },
                            singleLine = true,
                            shape = RoundedCornerShape(14.dp),
                        )
                    }
                    // The button is enabled only when the marks text parses as a Double. The click
                    // parses it again and returns early if that now fails. The total falls back to
                    // 100.0 when it does not parse or is not positive, so a total of "0" or "abc"
                    // becomes 100.0, while marks "45.5" with total "50" sends 45.5 out of 50.0.
                    Button(
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        enabled = marks.value.toDoubleOrNull() != null,
                        onClick = {
                            val score = marks.value.toDoubleOrNull() ?: return@Button
                            val maxScore = total.value.toDoubleOrNull()?.takeIf { it > 0 } ?: 100.0
                            scope.launch {
                                // The exam name is sent as typed and can be an empty string, since
                                // the field is optional.
                                submitSchoolExam(
                                    scoreObtained = score,
                                    maxScore = maxScore,
                                    isOnline = isOnline,
                                    onMessage = onMessage,
                                    onDismiss = onDismiss,
                                    dao = dao,
                                    examName = examName.value,
                                    api = api,
                                )
                            }
                        },
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text("🏫 অফিশিয়াল নম্বর সেভ করুন")
                    }
                }
                // Confirming calls onResetPlan directly. This branch does not call onDismiss
                // itself, so closing the sheet is left to the caller.
                ActiveToolSheet.NEW_PLAN -> {
                    Text(
                        "⚙️ নতুন স্টাডি প্ল্যান তৈরি করবেন?",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        "নতুন প্ল্যান তৈরি করলে বর্তমান প্ল্যানটি আর্কাইভ হয়ে যাবে।",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Button(
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        onClick = onResetPlan,
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text("নতুন প্ল্যান তৈরি করুন")
                    }
                }
                // NONE already returned at the top of this function, so this arm only keeps the
                // when listing that value with nothing to draw.
                ActiveToolSheet.NONE -> Unit
            }
            // Extra space at the bottom keeps the last button from sitting flush against the sheet
            // edge when scrolled to the end.
            Spacer(Modifier.height(14.dp))
        }
    }
}
