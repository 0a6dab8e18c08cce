/*
 * Runs a task's mock test, both the server's version and an offline version on the device's own
 * MCQs, and shows its result, the student's badges and the leaderboards. In the offline path, the
 * screen collects answers in a state map keyed by question id and runs a seconds counter. Its
 * bottom bar gets the answers, the counter and the plan's current prediction and zone, and
 * submitOfflineMockTest turns the answers into the same response type the server returns. In the
 * online path, answers keyed by question id and the elapsed counter go to the bottom bar together
 * with the API and a submitting flag. Leaderboards go through showCachedThenRefresh, which paints
 * the stored copy before any network call and writes back only a good response.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import retrofit2.Response
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerBadgeDto
import xyz.syrenix.app.data.remote.TrackerLeaderboardsResponse
import xyz.syrenix.app.data.remote.TrackerMockStartResponse
import xyz.syrenix.app.data.remote.TrackerMockSubmitResponse
import xyz.syrenix.app.data.remote.TrackerMockWrongQuestionDto
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.data.remote.TrackerTaskDto
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

/** Pass mark of a task mock taken offline, the same as the server's. */
internal const val TRACKER_MOCK_PASS_PERCENT = 60.0

/**
 * Scores a mock taken on the device's own MCQs: wrong answers go to the mistake book, and the
 * result (with the current prediction, which only the server can move) goes to [onFinished].
 */
internal suspend fun submitOfflineMockTest(
    questions: List<McqQuestionEntity>,
    dao: T20Dao,
    task: TrackerTaskDto,
    answers: SnapshotStateMap<Int, String>,
    onFinished: (TrackerMockSubmitResponse, Int) -> Unit,
    currentPrediction: Double,
    currentZone: String,
    elapsedSec: MutableState<Int>,
) {
    // Copies the answer map once, so the filter, the mistake record and the wrong-question list
    // all read the same answers.
    val picked = answers.toMap()
    // Both sides go through normalizeOptionKey, so the picked key and the stored correctAnswer are
    // compared in one form. The offline screen stores the keys "1" to "4".
    val wrong = questions.filter { q ->
        OfflineSyncStore.normalizeOptionKey(picked[q.id]) != OfflineSyncStore.normalizeOptionKey(q.correctAnswer)
    }
    val total = questions.size
    val correct = total - wrong.size
    // An empty question list gives 0.0 instead of dividing by zero. For example, 7 correct of 10
    // gives 70.0, and 6 of 10 gives exactly 60.0, which still passes because the check below is
    // >=.
    val score = if (total == 0) 0.0 else correct * 100.0 / total
    // Wrong answers go to the mistake book under "daily_mock", filed under the subject of the
    // task's first chapter, or 0 when the task lists no chapters.
    OfflineSyncStore.recordMcqMistakes(
        dao, "daily_mock", task.title, questions, picked, task.chapters.firstOrNull()?.subjectId ?: 0,
    )
    // The prediction and zone pass through unchanged, and the elapsed seconds are read at this
    // moment, so time spent after submitting is not counted.
    onFinished(
        TrackerMockSubmitResponse(
            passed = score >= TRACKER_MOCK_PASS_PERCENT,
            scorePercent = score,
            correctCount = correct,
            totalQuestions = total,
            passThreshold = TRACKER_MOCK_PASS_PERCENT,
            displayedPrediction = currentPrediction,
            zone = currentZone,
            wrongQuestions = wrong.map { q ->
                TrackerMockWrongQuestionDto(
                    q.id, q.chapterId, q.question, q.answer1, q.answer2, q.answer3, q.answer4,
                    q.correctAnswer, q.explanation, picked[q.id],
                )
            },
        ),
        elapsedSec.value,
    )
}

/** Counts the seconds spent on a mock while it is on screen. */
@Composable
private fun rememberElapsedSeconds(key: Any): MutableState<Int> {
    // Keyed on [key], so a new attempt starts the count again from 0 instead of carrying the
    // previous mock's time.
    val elapsed = remember(key) { mutableStateOf(0) }
    // The effect is cancelled at delay when the screen leaves composition or the key changes,
    // which is the only way the endless loop stops. It counts whole ticks of roughly one second.
    LaunchedEffect(key) {
        while (true) {
            delay(1000)
            elapsed.value += 1
        }
    }
    return elapsed
}

/** The server's mock of a task: its questions, scored on submit by tracker/mock/{id}/submit. */
@Composable
internal fun TrackerOnlineMockScreen(
    mockStart: TrackerMockStartResponse,
    api: T20ApiService,
    dao: T20Dao,
    onClose: () -> Unit,
    onFinished: (TrackerMockSubmitResponse) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Answers are stored as question id to Int and start empty for each new attemptId. The
    // submitting flag is not keyed, so it persists across attempts while this screen stays
    // composed.
    val answers = remember(mockStart.attemptId) { mutableStateMapOf<Int, Int>() }
    val submitting = remember { mutableStateOf(false) }
    val elapsed = rememberElapsedSeconds(mockStart.attemptId)
    // Only the positions 0 until questions.size are kept; each item looks its question up in
    // mockStart by position.
    val items = remember(mockStart.attemptId) { mockStart.questions.indices.toList() }
    Scaffold(
        topBar = { T20TopBar(title = "📝 মক টেস্ট", subtitle = mockStart.taskTitle, onBack = onClose) },
        bottomBar = { TrackerMockStartContent(scope, api, mockStart, dao, onFinished, submitting, answers, elapsed) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keying by question id keeps each card's state tied to its question.
            // TrackerMockItemContent returns a lambda that is called with the item scope and the
            // position.
            items(items.size, key = { mockStart.questions[it].id }) { i -> TrackerMockItemContent(items, mockStart, answers)(this, i) }
        }
    }
}

/** A task's mock on the device's own MCQs (offline, or when the server has none for it). */
@Composable
internal fun TrackerOfflineMockScreen(
    task: TrackerTaskDto,
    questions: List<McqQuestionEntity>,
    plan: TrackerPlanDto?,
    dao: T20Dao,
    onClose: () -> Unit,
    onFinished: (TrackerMockSubmitResponse, Int) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Values are option keys ("1" to "4", the keys given to McqCardItem below), and they reset
    // when either the task or its question list changes.
    val answers = remember(task.id, questions) { mutableStateMapOf<Int, String>() }
    // The timer is keyed on the question list, so a new list also restarts the count.
    val elapsed = rememberElapsedSeconds(questions)
    // Without a plan, the result carries a prediction of 0.0 and the zone "yellow".
    Scaffold(
        topBar = { T20TopBar(title = "📝 অফলাইন মক টেস্ট", subtitle = task.title, onBack = onClose) },
        bottomBar = {
            MockTestFinishBar(
                scope, questions, dao, task, onFinished,
                plan?.displayedPrediction ?: 0.0, plan?.zone ?: "yellow", answers, elapsed,
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // isSubmitted stays false, so the cards never reveal the correct answer here; the
            // outcome appears only in the result card.
            itemsIndexed(questions, key = { _, q -> q.id }) { i, q ->
                McqCardItem(
                    index = i,
                    question = q.question,
                    options = listOf("1" to q.answer1, "2" to q.answer2, "3" to q.answer3, "4" to q.answer4),
                    correctAnswer = q.correctAnswer,
                    explanation = q.explanation,
                    selectedAnswer = answers[q.id],
                    isSubmitted = false,
                    onAnswerSelected = { answers[q.id] = it },
                )
            }
        }
    }
}

/** The result of a task mock: pass or fail, the score and the prediction it left. */
@Composable
internal fun TrackerMockResultCard(result: TrackerMockSubmitResponse, onClose: () -> Unit) {
    // One colour, emerald for a pass and rose for a fail, drives the title, the border and the
    // tinted background at 10% alpha.
    val color = if (result.passed) T20Emerald else T20Rose
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.1f)),
        border = BorderStroke(1.5.dp, color),
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(if (result.passed) "🎉 মক টেস্টে পাস!" else "💪 আবার চেষ্টা করুন", color = color, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
            // Shows the score as a percentage, the raw count, and the pass mark the response
            // carries, not the local constant.
            Text(
                "স্কোর: ${trackerPercent(result.scorePercent)}% (${result.correctCount}/${result.totalQuestions}) • পাস মার্ক ${trackerPercent(result.passThreshold)}%",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The zone string is shown in upper case, so "yellow" appears as YELLOW.
            Text("প্রেডিকশন: ${trackerPercent(result.displayedPrediction)}% (${result.zone.uppercase()})", style = MaterialTheme.typography.bodySmall)
            // The mistake-deck line appears only when there is at least one wrong question; a
            // perfect score hides it.
            if (result.wrongQuestions.isNotEmpty()) {
                Text("❌ ${result.wrongQuestions.size}টি ভুল প্রশ্ন মিস্টেক ডেকে যোগ হয়েছে।", style = MaterialTheme.typography.labelSmall)
            }
            Button(onClick = onClose, shape = RoundedCornerShape(12.dp)) { Text("ঠিক আছে") }
        }
    }
}

/** Reads the leaderboards: the cached copy first, then tracker/leaderboards when online. */
internal suspend fun loadTrackerLeaderboards(
    dao: T20Dao,
    api: T20ApiService,
    isOnline: Boolean,
    leaderboards: MutableState<TrackerLeaderboardsResponse?>,
) = showCachedThenRefresh(dao, OfflineSyncStore.KEY_TRACKER_LEADERBOARDS, TrackerLeaderboardsResponse::class.java, isOnline, leaderboards) {
    // Only the fetch differs from other cached screens; the cache key and response class pick the
    // stored entry.
    api.getTrackerLeaderboards()
}

/** Shows the copy cached under [key] first, then, when online, the server's answer, which is cached again. */
internal suspend fun <T : Any> showCachedThenRefresh(
    dao: T20Dao,
    key: String,
    clazz: Class<T>,
    isOnline: Boolean,
    shown: MutableState<T?>,
    fetch: suspend () -> Response<T>,
) {
    // The cached copy is painted even when online, so the screen is filled before the network
    // answers. With no cache entry, [shown] keeps whatever it held.
    OfflineSyncStore.readCache(dao, key, clazz)?.let { shown.value = it.data }
    // Offline, the cached copy, or nothing, is the final result.
    if (!isOnline) return
    // A thrown exception becomes null, so a failed call leaves the cached copy on screen instead
    // of crashing.
    val res = runCatching { fetch() }.getOrNull()
    val body = res?.body()
    // Only a successful response with a body replaces the shown value and rewrites the cache.
    // Error codes and empty bodies keep the older copy.
    if (res != null && res.isSuccessful && body != null) {
        shown.value = body
        OfflineSyncStore.saveCache(dao, key, body)
    }
}

/** The student's badges and the two leaderboards (prediction and verified study hours). */
@Composable
internal fun BadgesAndLeaderboardsSection(badges: List<TrackerBadgeDto>, leaderboards: TrackerLeaderboardsResponse?) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The badge heading is hidden when there are no badges, while both leaderboard
            // headings always show, each with "no one yet" when empty.
            if (badges.isNotEmpty()) {
                Text("🏅 ব্যাজ", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                // A description is added after a dash only when it is not blank.
                badges.forEach { b ->
                    Text("${b.icon} ${b.title}" + (b.description.takeIf { it.isNotBlank() }?.let { " — $it" } ?: ""), style = MaterialTheme.typography.bodySmall)
                }
            }
            Text("🏆 প্রেডিকশন লিডারবোর্ড", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall, color = T20Indigo)
            // A null response, for example before loading finishes, is treated as an empty board.
            val prediction = leaderboards?.predictionLeaderboard.orEmpty()
            if (prediction.isEmpty()) Text("এখনো কেউ নেই।", style = MaterialTheme.typography.bodySmall)
            // The rank is the 1-based list position, so the order comes straight from the server.
            prediction.forEachIndexed { i, r -> LeaderboardRow(i + 1, r.userName, "${trackerPercent(r.predictedPercent)}%") }
            Text("⏱️ স্টাডি আওয়ার লিডারবোর্ড", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall, color = T20Indigo)
            val hours = leaderboards?.studyHourLeaderboard.orEmpty()
            if (hours.isEmpty()) Text("এখনো কেউ নেই।", style = MaterialTheme.typography.bodySmall)
            hours.forEachIndexed { i, r -> LeaderboardRow(i + 1, r.userName, "${r.verifiedHours} ঘণ্টা") }
        }
    }
}

/**
 * The rank and name take all the width left over by weight(1f), which pushes the value to the
 * row's end.
 */
@Composable
private fun LeaderboardRow(rank: Int, name: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text("#$rank  $name", style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text(value, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.ExtraBold)
    }
}
