/*
 * Runs an offline self test from synced MCQs in two phases, switched by whether `activeQuestions`
 * is empty. The state is kept as State objects, not delegated variables, so helpers such as
 * `startSelfTest` and the setup card can read and write the same instances. `startSelfTest` fills
 * the questions and sets the timer. A `LaunchedEffect` then counts down and calls `submit` at
 * zero, or the user submits first. `submit` records each answered question as an attempt, and the
 * result card appears above the locked review. "New test" empties the questions, which returns to
 * setup while keeping the chapter ticks, count and unseen setting.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.ChapterEntity
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.sync.SyncRepository
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20SurfaceCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Draws a test from the synced MCQs: the chosen count at random from the ticked chapters (every
 * chapter when none is ticked), only never-attempted questions when unseenOnly is on. An empty
 * draw raises the notice and keeps the setup. A started test gets one minute per question.
 */
internal suspend fun startSelfTest(
    selectedChapterIds: SnapshotStateList<Int>,
    dao: T20Dao,
    selections: SnapshotStateMap<Int, String>,
    chapters: State<List<ChapterEntity>>,
    unseenOnly: MutableState<Boolean>,
    questionCount: MutableIntState,
    emptyNotice: MutableState<Boolean>,
    submitted: MutableState<Boolean>,
    secondsLeft: MutableIntState,
    activeQuestions: MutableState<List<McqQuestionEntity>>
) {
    // If no chapter is ticked, every known chapter is used. If none are stored, an empty list goes
    // to the query.
    val chapterIds = selectedChapterIds.toList().ifEmpty { chapters.value.map { it.id } }
    // `unseenOnly` chooses between the never-attempted query and the plain random query, both
    // capped at the chosen count.
    val drawn = if (unseenOnly.value) {
        dao.getUnsolvedRandomMcqs(chapterIds, questionCount.intValue)
    } else {
        dao.getRandomMcqsForChapters(chapterIds, questionCount.intValue)
    }
    // Set on both outcomes, so a successful draw clears an earlier notice.
    emptyNotice.value = drawn.isEmpty()
    // An empty draw returns before any test state changes, so the setup stays on screen.
    if (drawn.isEmpty()) return
    // Picks from an earlier test are cleared before new questions appear.
    selections.clear()
    submitted.value = false
    // The time follows the drawn size, not the requested count: 10 requested and 7 drawn gives 420
    // seconds, shown as 07:00.
    secondsLeft.intValue = drawn.size * 60
    // Assigned last because this switches the screen into test mode and restarts the timer effect,
    // which is keyed on it.
    activeQuestions.value = drawn
}

/**
 * The self test: setup (count, unseen-only, chapters), then the drawn test with its timer; on
 * submit each answered question is stored as an attempt and the result shows over the review.
 */
@Composable
fun SelfTestScreen(dao: T20Dao, syncRepository: SyncRepository, onOpenDrawer: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Kept as a State object so it can be passed along and read as `.value`.
    val chapters = remember(dao) { dao.observeAllChapters() }.collectAsState(initial = emptyList())
    // Tests default to 10 questions.
    val questionCount = remember { mutableIntStateOf(10) }
    val unseenOnly = remember { mutableStateOf(false) }
    val selectedChapterIds = remember { mutableStateListOf<Int>() }
    // Maps question id to the picked option key.
    val selections = remember { mutableStateMapOf<Int, String>() }
    val emptyNotice = remember { mutableStateOf(false) }
    val submitted = remember { mutableStateOf(false) }
    val secondsLeft = remember { mutableIntStateOf(0) }
    val activeQuestions = remember { mutableStateOf<List<McqQuestionEntity>>(emptyList()) }

    // The guard makes a second call do nothing, whether it comes from the timer or the button.
    fun submit() {
        if (submitted.value) return
        submitted.value = true
        // A snapshot copy, so clearing `selections` afterwards does not change what gets recorded.
        val answers = selections.toMap()
        val qs = activeQuestions.value
        scope.launch {
            // Unanswered questions are skipped, so no attempt is stored for them.
            qs.forEach { q ->
                val picked = answers[q.id] ?: return@forEach
                // Both keys pass through `normalizeOptionKey` before comparison.
                val isCorrect = OfflineSyncStore.normalizeOptionKey(picked) == OfflineSyncStore.normalizeOptionKey(q.correctAnswer)
                syncRepository.recordMcqAttempt(q.id, q.chapterId, picked, isCorrect)
            }
        }
    }

    // Restarts when a test is drawn or `submitted` changes. After a submit the restarted effect
    // returns at once, which ends the countdown.
    LaunchedEffect(activeQuestions.value, submitted.value) {
        if (activeQuestions.value.isEmpty() || submitted.value) return@LaunchedEffect
        // When the keys change mid-wait, `delay` is cancelled, so the loop ends without reaching
        // `submit`.
        while (secondsLeft.intValue > 0) {
            delay(1000)
            secondsLeft.intValue--
        }
        // Reaching zero auto-submits. After a manual submit the effect was already cancelled, and
        // `submit`'s guard covers any repeat call.
        submit()
    }

    val qs = activeQuestions.value
    Column(Modifier.fillMaxSize()) {
        T20TopBar(
            "অফলাইন সেল্ফ টেস্ট",
            if (qs.isEmpty()) "অধ্যায় ও প্রশ্নসংখ্যা বেছে নিন" else "${qs.size}টি প্রশ্ন",
            onOpenDrawer = onOpenDrawer,
            actions = {
                if (qs.isNotEmpty() && !submitted.value) {
                    // Example: 425 seconds gives "07:05". `Locale.US` keeps the digits ASCII.
                    val timeStr = String.format(Locale.US, "%02d:%02d", secondsLeft.intValue / 60, secondsLeft.intValue % 60)
                    ModelTestTimerLabel(timeStr, secondsLeft)()
                }
            }
        )
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Setup phase: no test has been drawn yet.
            if (qs.isEmpty()) {
                // The setup card receives every shared state object, so whatever it starts shows
                // up here.
                val card = SelfTestScreenItemLambda(
                    scope, chapters, dao, questionCount, unseenOnly, selectedChapterIds, selections,
                    emptyNotice, submitted, secondsLeft, activeQuestions
                )
                item { with(card) { invoke() } }
                // With no stored chapters, a notice replaces the chapter list.
                if (chapters.value.isEmpty()) {
                    item {
                        T20EmptyStateCard(
                            title = "কোনো অধ্যায় নেই",
                            message = "অফলাইনে কোনো অধ্যায় সেভ নেই। সিঙ্ক করে আবার দেখুন।",
                            icon = Icons.Default.AutoAwesome
                        )
                    }
                } else {
                    item {
                        Text(
                            "অধ্যায় নির্বাচন করুন (${selectedChapterIds.size}টি নির্বাচিত)",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall
                        )
                    }
                    // Keyed by chapter id so ticks stay attached to the right rows.
                    items(chapters.value, key = { it.id }) { SelfTestChapterItem(it, selectedChapterIds) }
                }
            } else {
                // After submission, the result card sits above the locked question list.
                if (submitted.value) {
                    item {
                        // A question counts as correct only when it has a pick and the normalized
                        // keys match.
                        val correct = qs.count { q ->
                            val picked = OfflineSyncStore.normalizeOptionKey(selections[q.id])
                            picked != null && picked == OfflineSyncStore.normalizeOptionKey(q.correctAnswer)
                        }
                        // Questions with no pick count as skipped.
                        val skipped = qs.count { selections[it.id] == null }
                        T20SurfaceCard {
                            Text("ফলাফল: $correct / ${qs.size}", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                            Text("সঠিক: $correct", color = T20Emerald)
                            // Wrong is what remains: 10 questions with 6 correct and 1 skipped
                            // give 3 wrong.
                            Text("ভুল: ${qs.size - correct - skipped}", color = T20Rose)
                            Text("উত্তর দেননি: $skipped")
                            // Emptying `activeQuestions` returns to setup. `secondsLeft` is left
                            // as is because `startSelfTest` sets it again on the next draw.
                            OutlinedButton(onClick = {
                                activeQuestions.value = emptyList()
                                selections.clear()
                                submitted.value = false
                            }) { Text("নতুন টেস্ট") }
                        }
                    }
                }
                val content = McqItemContent(qs, selections, submitted)
                // Keyed by question id.
                items(qs.size, key = { qs[it].id }) { i -> with(content) { invoke(i) } }
                // Hidden once submitted. The label shows answered out of total.
                if (!submitted.value) {
                    item {
                        Button(
                            onClick = { submit() },
                            modifier = Modifier.fillMaxWidth().height(52.dp),
                            shape = RoundedCornerShape(14.dp)
                        ) { Text("পরীক্ষা সাবমিট করুন (${selections.size}/${qs.size})", fontWeight = FontWeight.Bold) }
                    }
                }
            }
        }
    }
}
