/*
 * Runs the study tracker's tool actions and draws parts of its sheets. Focus sessions,
 * distractions and school exam marks go through sendOrQueue, which tries the API when online and
 * otherwise stores the same request object in the offline queue. The freeze pass and the parent
 * settings go online only, and they leave the sheet open on failure. The parent summary is loaded
 * cache-first, and the small composables only format fields of responses that are already loaded.
 * Playing and downloading a video share one playback call, whose answer decides between a stream,
 * a download and a refusal message.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.ParentDetailedSummaryResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerAiRecoveryResponse
import xyz.syrenix.app.data.remote.TrackerDistractionRequest
import xyz.syrenix.app.data.remote.TrackerFocusRequest
import xyz.syrenix.app.data.remote.TrackerFreezeRequest
import xyz.syrenix.app.data.remote.TrackerParentSettingsRequest
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.data.remote.TrackerRelatedVideoDto
import xyz.syrenix.app.data.remote.TrackerSchoolExamRequest
import xyz.syrenix.app.data.remote.TrackerSimpleResponse
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Sends a tool's write online; offline, or when the call fails or is refused, queues it under
 * [actionType] for the next sync, like the task progress handler. Then closes the sheet and reports.
 */
private suspend fun sendOrQueue(
    isOnline: Boolean,
    dao: T20Dao,
    actionType: String,
    payload: Any,
    onMessage: (String) -> Unit,
    onDismiss: () -> Unit,
    call: suspend () -> Response<TrackerSimpleResponse>,
) {
    // runCatching turns a thrown call, such as a network error, into null, so a crash takes the
    // same queueing path below as being offline.
    val res = if (isOnline) runCatching { call() }.getOrNull() else null
    // A response counts only when its status is successful; the server's message is shown when the
    // body carries one, else a default save message.
    if (res != null && res.isSuccessful) {
        onDismiss()
        onMessage(res.body()?.message ?: "✅ সেভ হয়েছে!")
        return
    }
    // The payload is the request object itself, so the queued write carries exactly the fields the
    // online call would have sent; the action type also goes in lowercased as the next argument.
    OfflineSyncStore.enqueueAction(dao, actionType, actionType.lowercase(), payload)
    // The sheet closes on the queued path too, so it closes whether the write was sent or queued.
    onDismiss()
    onMessage("💾 অফলাইনে সেভ হয়েছে — অনলাইন হলে অটো সিঙ্ক হবে!")
}

/** Counts the focus timer down once a second while [running], adding each second to [studiedSeconds]. */
internal suspend fun runStudyTimer(
    running: MutableState<Boolean>,
    remainingSeconds: MutableState<Int>,
    studiedSeconds: MutableState<Int>,
) {
    // Both conditions are checked before each tick, so turning running off stops the loop at the
    // next check. Example: remaining 3 and studied 0 give three ticks, ending at remaining 0 and
    // studied 3.
    while (running.value && remainingSeconds.value > 0) {
        delay(1000)
        remainingSeconds.value -= 1
        studiedSeconds.value += 1
    }
    // Only a finished countdown switches running off; a pause by the caller leaves the remaining
    // seconds as they are, so calling again resumes from there.
    if (remainingSeconds.value <= 0) running.value = false
}

/** Records a focus session (whole minutes studied against the chosen minutes) for the first task. */
internal suspend fun recordStudySession(
    studySeconds: Int,
    minutes: Int,
    firstTaskId: Int?,
    isOnline: Boolean,
    onMessage: (String) -> Unit,
    onDismiss: () -> Unit,
    dao: T20Dao,
    api: T20ApiService,
) {
    // Studied seconds are floored to whole minutes: 150 seconds give 2 verified minutes and 59
    // give 0. plannedMinutes stays the chosen length whatever was studied.
    val req = TrackerFocusRequest(plannedMinutes = minutes, verifiedMinutes = studySeconds / 60, studyDailyTaskId = firstTaskId)
    sendOrQueue(isOnline, dao, OfflineSyncStore.ACTION_TRACKER_FOCUS, req, onMessage, onDismiss) { api.completeTrackerFocus(req) }
}

/**
 * Logs a distraction of the given category with the minutes it cost, through sendOrQueue, so it is
 * sent online or queued for the next sync.
 */
internal suspend fun submitDistraction(
    isOnline: Boolean,
    onMessage: (String) -> Unit,
    onDismiss: () -> Unit,
    dao: T20Dao,
    type: String,
    minutes: Int,
    api: T20ApiService,
) {
    val req = TrackerDistractionRequest(category = type, minutesLost = minutes)
    sendOrQueue(isOnline, dao, OfflineSyncStore.ACTION_TRACKER_DISTRACTION, req, onMessage, onDismiss) { api.logTrackerDistraction(req) }
}

/**
 * Records a school exam's obtained and total marks through sendOrQueue, sent online or queued
 * under the school exam action type.
 */
internal suspend fun submitSchoolExam(
    scoreObtained: Double,
    maxScore: Double,
    isOnline: Boolean,
    onMessage: (String) -> Unit,
    onDismiss: () -> Unit,
    dao: T20Dao,
    examName: String,
    api: T20ApiService,
) {
    // A blank exam name is replaced with a default label before the request is built, so the
    // queued copy carries the label too; the marks are passed on as given.
    val req = TrackerSchoolExamRequest(examName = examName.ifBlank { "স্কুল পরীক্ষা" }, marksObtained = scoreObtained, totalMarks = maxScore)
    sendOrQueue(isOnline, dao, OfflineSyncStore.ACTION_TRACKER_SCHOOL_EXAM, req, onMessage, onDismiss) { api.storeTrackerSchoolExam(req) }
}

/** A freeze pass needs the server (it checks the month's allowance), so it is never queued. */
internal suspend fun submitFreezePass(
    trackerId: Int?,
    reason: String,
    onMessage: (String) -> Unit,
    onDismiss: () -> Unit,
    api: T20ApiService,
) {
    // Nothing is queued here: the request goes straight to the server, and the student learns at
    // once whether it was granted.
    try {
        val res = api.requestTrackerFreeze(TrackerFreezeRequest(reason = reason, studyDailyTaskId = trackerId))
        // Only success closes the sheet. A refused request keeps it open and shows the text
        // errorMessage derives from the response, with a freeze-pass fallback passed in.
        if (res.isSuccessful) {
            onDismiss()
            onMessage(res.body()?.message ?: "❄️ ফ্রিজ পাস দেওয়া হয়েছে।")
        } else {
            onMessage(res.errorMessage("ফ্রিজ পাস দেওয়া যায়নি।"))
        }
    } catch (e: Exception) {
        // Any exception, a network failure included, ends here with a message that the freeze pass
        // needs internet, and the sheet stays open for a retry.
        onMessage("নেটওয়ার্ক ত্রুটি — ফ্রিজ পাসের জন্য ইন্টারনেট প্রয়োজন।")
    }
}

/** The parent summary: the cached copy first, then the server's when online (cached again). */
internal suspend fun loadParentSummary(
    dao: T20Dao,
    isOnline: Boolean,
    loading: MutableState<Boolean>,
    summary: MutableState<ParentDetailedSummaryResponse?>,
    api: T20ApiService,
) {
    // The flag is raised before the cached read and cleared in finally, so the spinner goes away
    // even when the refresh throws.
    loading.value = true
    try {
        // The parent summary key and the response class tell showCachedThenRefresh which cached
        // copy to use and how to read it; the lambda is the server call for the online refresh.
        showCachedThenRefresh(dao, OfflineSyncStore.KEY_PARENT_SUMMARY, ParentDetailedSummaryResponse::class.java, isOnline, summary) {
            api.getParentDetailedSummary()
        }
    } finally {
        loading.value = false
    }
}

/**
 * Shows the AI recovery line: the current and target predictions as percentages, with the zone in
 * capitals and the line coloured by zone. Below it comes the roadmap text, or a placeholder when
 * the roadmap is blank.
 */
@Composable
internal fun AiRecoveryContent(aiRecovery: TrackerAiRecoveryResponse) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "বর্তমান: ${trackerPercent(aiRecovery.prediction)}% (${aiRecovery.zone.uppercase()}) → লক্ষ্য: ${trackerPercent(aiRecovery.targetPrediction)}%",
            color = trackerZoneColor(aiRecovery.zone),
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.labelLarge,
        )
        Text(aiRecovery.roadmap.ifBlank { "এখনো কোনো রোডম্যাপ নেই।" }, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Shows how many study items were missed, up to five of them by cycle day and date, and the short
 * focus line when it is not blank.
 */
@Composable
internal fun MissedContent(summary: ParentDetailedSummaryResponse) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            if (summary.missedCount > 0) "⚠️ মিস করা পড়া: ${summary.missedCount}টি" else "✅ কোনো পড়া মিস হয়নি",
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.labelLarge,
        )
        // The heading uses missedCount while the list stops at five entries, so eight missed items
        // show the count 8 above five lines. An item with a blank title shows its chapters
        // instead.
        summary.missedItems.take(5).forEach { m ->
            Text("দিন ${m.cycleDay} (${m.date}): ${m.title.ifBlank { m.chapters }}", style = MaterialTheme.typography.bodySmall)
        }
        if (summary.shortFocusLine.isNotBlank()) Text(summary.shortFocusLine, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Lists the weak chapters of the parent summary, then its focus points, each on its own line.
 */
@Composable
internal fun WeakChaptersContent(summary: ParentDetailedSummaryResponse) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("🎯 উন্নতি ও ফোকাস দরকার", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelLarge)
        // Each line is "subject: name", plus the MCQ percentage only when mcqScore is not null and
        // the reason only when it is not blank. For example, a chapter with a score and a blank
        // reason gets just the MCQ part.
        summary.weakChapters.forEach { c ->
            Text(
                "• ${c.subject}: ${c.name}" + (c.mcqScore?.let { " (MCQ ${trackerPercent(it)}%)" } ?: "") +
                    (c.reason.takeIf { it.isNotBlank() }?.let { " — $it" } ?: ""),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        summary.focusPoints.forEach { Text("→ $it", style = MaterialTheme.typography.bodySmall) }
    }
}

/** The parent portal link with its PIN and the parent's phone. */
@Composable
internal fun ParentLinkContent(plan: TrackerPlanDto, parentPin: MutableState<String>, parentPhone: MutableState<String>) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("🔗 প্যারেন্ট পোর্টাল", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelLarge)
        Text(plan.parentPortalUrl, style = MaterialTheme.typography.bodySmall)
        // The PIN held in the sheet's state wins; the plan's stored PIN is shown only while that
        // value is blank.
        Text("পিন: ${parentPin.value.ifBlank { plan.parentPin }}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
        if (parentPhone.value.isNotBlank()) Text("📞 ${parentPhone.value}", style = MaterialTheme.typography.bodySmall)
    }
}

/** Edits the parent's name, phone and PIN (hidden until revealed) and saves them to the server. */
@Composable
internal fun ParentPortalContent(
    parentName: MutableState<String>,
    parentPhone: MutableState<String>,
    parentPin: MutableState<String>,
    scope: CoroutineScope,
    api: T20ApiService,
    onMessage: (String) -> Unit,
    onDismiss: () -> Unit,
    pinRevealed: MutableState<Boolean>,
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("⚙️ অভিভাবকের তথ্য", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelLarge)
        OutlinedTextField(
            value = parentName.value,
            onValueChange = { parentName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { ParentNameLabel() },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // Input longer than 15 characters is ignored as a whole, so the field keeps its previous
        // value rather than a cut one.
        OutlinedTextField(
            value = parentPhone.value,
            onValueChange = { if (it.length <= 15) parentPhone.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { ParentPhoneLabel() },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            shape = RoundedCornerShape(12.dp),
        )
        Row(Modifier.fillMaxWidth()) {
            OutlinedTextField(
                value = parentPin.value,
                onValueChange = { if (it.length <= 4 && it.all { c -> c.isDigit() }) parentPin.value = it },
                modifier = Modifier.weight(1f),
                label = { ParentPinLabel() },
                singleLine = true,
                visualTransformation = if (pinRevealed.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                shape = RoundedCornerShape(12.dp),
            )
            TextButton(onClick = { pinRevealed.value = !pinRevealed.value }) { Text(if (pinRevealed.value) "লুকান" else "দেখুন") }
        }
        // An empty PIN passes and means none is sent. One to three digits fail the check, which
        // shows the warning and disables the save button.
        val pinOk = parentPin.value.isEmpty() || parentPin.value.length == 4
        if (!pinOk) Text("পিন ৪ সংখ্যার হতে হবে।", color = T20Rose, style = MaterialTheme.typography.labelSmall)
        Button(
            onClick = {
                scope.launch {
                    try {
                        // A blank name or phone is trimmed to null, and the PIN is sent only when
                        // it has four digits, so an empty PIN field sends null rather than an
                        // empty string.
                        val res = api.updateTrackerParentSettings(
                            TrackerParentSettingsRequest(
                                parentName = parentName.value.trim().ifBlank { null },
                                parentPhone = parentPhone.value.trim().ifBlank { null },
                                parentPin = parentPin.value.takeIf { it.length == 4 },
                            ),
                        )
                        // On success the sheet closes before the message; on a refusal it stays
                        // open with the server's error text or a fallback.
                        if (res.isSuccessful) {
                            onDismiss()
                            onMessage(res.body()?.message ?: "✅ অভিভাবকের তথ্য সেভ হয়েছে।")
                        } else {
                            onMessage(res.errorMessage("সেভ করা যায়নি।"))
                        }
                    } catch (e: Exception) {
                        // Any exception from the call shows a network error and leaves the edited
                        // fields in place, so the student can press save again.
                        onMessage("নেটওয়ার্ক ত্রুটি হয়েছে।")
                    }
                }
            },
            enabled = pinOk,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
        ) { Text("সেভ করুন") }
    }
}

/** Watermark of the protected player: the student's name and e-mail. */
private fun trackerWatermark(prefs: UserPrefsState): String =
    listOf(prefs.userName, prefs.userEmail).filter { it.isNotBlank() }.joinToString(" • ").ifBlank { "SYRENIX" }

/**
 * Plays a related video in the protected player: the saved copy when downloaded (also offline),
 * else the stream the server allows. [taskId] is the study task the video belongs to.
 */
internal fun playTrackerVideo(
    prefs: UserPrefsState,
    isOnline: Boolean,
    scope: CoroutineScope,
    downloadedVideoIds: State<Set<Int>>,
    activeVideo: MutableState<ActiveProtectedVideo?>,
    snackbarHostState: SnackbarHostState,
    api: T20ApiService,
    loadingVideoId: MutableState<Int?>,
    video: TrackerRelatedVideoDto,
    taskId: Int?,
) {
    // The downloaded set is checked first and outside any coroutine, so a saved copy opens at
    // once, online or not, and no playback call is made.
    if (video.id in downloadedVideoIds.value) {
        activeVideo.value = ActiveProtectedVideo(video.id, video.title, null, true, trackerWatermark(prefs), video.subjectId, video.chapterId, taskId)
        return
    }
    scope.launch {
        // Offline, no stream can be fetched, so the student is told to download the video first
        // and nothing else happens.
        if (!isOnline) {
            snackbarHostState.showSnackbar("অফলাইনে আছেন — ভিডিওটি আগে ডাউনলোড করে রাখুন।")
            return@launch
        }
        // The id of the video being fetched marks which row shows loading; the finally below
        // clears it whether the call succeeds, is refused or throws.
        loadingVideoId.value = video.id
        try {
            val res = api.getVideoPlayback(video.id)
            val body = res.body()
            // Playback starts only when the call succeeded, a body came back, the body allows it
            // and its stream URL is not blank. The server's watermark text is used when given,
            // else the one built from prefs.
            if (res.isSuccessful && body != null && body.allowed && !body.streamUrl.isNullOrBlank()) {
                activeVideo.value = ActiveProtectedVideo(
                    video.id, video.title, body.streamUrl, false, body.watermarkText ?: trackerWatermark(prefs),
                    video.subjectId, video.chapterId, taskId,
                )
            } else {
                // A refusal shows the body's own message when there is one, else the text
                // errorMessage gives with the fallback.
                snackbarHostState.showSnackbar(body?.message ?: res.errorMessage("এই ভিডিওটি দেখার অনুমতি নেই।"))
            }
        } catch (e: Exception) {
            snackbarHostState.showSnackbar("ভিডিও লোড করা যায়নি।")
        } finally {
            loadingVideoId.value = null
        }
    }
}

/** Downloads a related video, encrypted, for offline viewing; the store publishes its progress. */
internal fun downloadTrackerVideo(
    isOnline: Boolean,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    api: T20ApiService,
    encryptedStore: EncryptedVideoStore,
    video: TrackerRelatedVideoDto,
) {
    scope.launch {
        if (!isOnline) {
            snackbarHostState.showSnackbar("ডাউনলোডের জন্য ইন্টারনেট প্রয়োজন।")
            return@launch
        }
        try {
            val res = api.getVideoPlayback(video.id)
            val body = res.body()
            // These are the same checks as for playback, but on downloadUrl rather than streamUrl,
            // so a video can be playable yet not downloadable.
            if (res.isSuccessful && body != null && body.allowed && !body.downloadUrl.isNullOrBlank()) {
                // downloadEncrypted returns a result whose isSuccess picks the success or failure
                // message.
                val out = encryptedStore.downloadEncrypted(video.id, body.downloadUrl)
                snackbarHostState.showSnackbar(if (out.isSuccess) "✅ এনক্রিপ্টেড অফলাইন সেভ সম্পন্ন!" else "ডাউনলোড ব্যর্থ হয়েছে।")
            } else {
                snackbarHostState.showSnackbar(body?.message ?: res.errorMessage("এই ভিডিওটি ডাউনলোডের অনুমতি নেই।"))
            }
        } catch (e: Exception) {
            // An exception from the playback call or the download itself ends here with a generic
            // download error.
            snackbarHostState.showSnackbar("ডাউনলোড ত্রুটি হয়েছে।")
        }
    }
}

/** Points the student to the flashcards of the video's chapter. */
internal suspend fun openFlashcardsForVideo(snackbarHostState: SnackbarHostState, vid: TrackerRelatedVideoDto) {
    // Only a snackbar is shown, with no navigation; the text depends on whether the video has a
    // chapter id.
    snackbarHostState.showSnackbar(
        if (vid.chapterId != null) "🃏 \"${vid.title}\" — এই অধ্যায়ের ফ্ল্যাশকার্ড 'আজ' ট্যাবের টাস্ক কার্ড থেকে খুলুন।"
        else "🃏 এই ভিডিওর কোনো অধ্যায় নেই — ফ্ল্যাশকার্ড মেনু থেকে রিভিশন করুন।",
    )
}
