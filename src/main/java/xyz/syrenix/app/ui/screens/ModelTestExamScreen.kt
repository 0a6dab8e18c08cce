/*
 * Runs one timed model test: it loads the test by id, observes its questions, counts down from the
 * test's duration and keeps each pick in a map keyed by question id. The local submit function is
 * the only way into the submitted state. Both the countdown effect and the submit button call it,
 * and its early return keeps the mistakes from being recorded twice. After submit, the screen
 * scores the picks again for the result card. Each model-test question is also copied into an
 * McqQuestionEntity so the shared mistake recorder can compare it against the same answer keys.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.ModelTestEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20SurfaceCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * A timed model test over its synced questions. The test's marks are shared equally among its
 * questions (marks 0 counts one mark a question); a wrong or skipped answer scores nothing, as
 * model tests carry no negative marks. On submit, by tap or when the time runs out, the answers
 * lock, the score and the review show, and wrong answers become "mt" mistake cards.
 */
@Composable
fun ModelTestExamScreen(mtId: Int, dao: T20Dao, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Keyed by mtId, so opening another test starts with no picks, an unsubmitted state and no
    // time.
    val selections = remember(mtId) { mutableStateMapOf<Int, String>() }
    val submitted = remember(mtId) { mutableStateOf(false) }
    // Stays 0 until the test loads, then holds the duration in seconds; for example, a 30-minute
    // test starts at 1800.
    val secondsLeft = remember(mtId) { mutableIntStateOf(0) }
    // The also block sets the time before the loaded test is published as value, so the countdown
    // effect never starts with 0 seconds for a timed test.
    val test by produceState<ModelTestEntity?>(null, mtId) {
        value = dao.getModelTest(mtId)?.also { secondsLeft.intValue = it.duration * 60 }
    }
    // The flow is remembered so recomposition does not create a new query and restart collection;
    // the list is empty until the first emission.
    val questions = remember(mtId) { dao.observeModelTestQuestions(mtId) }.collectAsState(initial = emptyList())

    fun submit() {
        // The timer and the button can both reach submit, so only the first call locks the picks
        // and records mistakes.
        if (submitted.value) return
        submitted.value = true
        // A plain copy taken at submit time, so the coroutine below reads a fixed map rather than
        // the live state map.
        val answers = selections.toMap()
        val asMcqs = questions.value.map {
            // Copies the model-test question fields into the constructor in the order it takes
            // them; the last two arguments are fixed at 0 and null.
            McqQuestionEntity(it.id, it.question, it.answer1, it.answer2, it.answer3, it.answer4, it.correctAnswer, it.explanation, 0, null)
        }
        // Runs in the screen's coroutine scope; if the test has not loaded, the name falls back to
        // the same title the top bar shows.
        scope.launch { OfflineSyncStore.recordMcqMistakes(dao, "mt", test?.name ?: "মডেল টেস্ট", asMcqs, answers) }
    }

    // Counts down once the test is loaded; a test without a duration has no time limit.
    LaunchedEffect(test, submitted.value) {
        // Any change to the test or to submitted cancels the running loop and restarts this block,
        // so a submit stops the countdown. A duration of 0 or less leaves only the manual submit.
        if (test == null || submitted.value || (test?.duration ?: 0) <= 0) return@LaunchedEffect
        // Each pass waits one second and then takes one second off; when it reaches 0, submit
        // runs, which locks the answers.
        while (secondsLeft.intValue > 0) {
            delay(1000)
            secondsLeft.intValue--
        }
        submit()
    }

    val t = test
    Column(Modifier.fillMaxSize()) {
        T20TopBar(
            t?.name ?: "মডেল টেস্ট",
            t?.let { "${it.marks} নম্বর • ${it.duration} মিনিট • ${questions.value.size}টি প্রশ্ন" },
            onBack = onBack,
            actions = {
                if (t != null && t.duration > 0 && !submitted.value) {
                    // Splits the seconds into minutes and seconds, for example 125 gives "02:05";
                    // Locale.US keeps the digits ASCII.
                    val timeStr = String.format(Locale.US, "%02d:%02d", secondsLeft.intValue / 60, secondsLeft.intValue % 60)
                    ModelTestTimerLabel(timeStr, secondsLeft)()
                }
            }
        )
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (questions.value.isEmpty()) {
                item {
                    T20EmptyStateCard(
                        title = "কোনো প্রশ্ন নেই",
                        message = "এই মডেল টেস্টের প্রশ্ন অফলাইনে সেভ নেই। সিঙ্ক করে আবার দেখুন।",
                        icon = Icons.Default.Quiz,
                        actionLabel = "ফিরে যান",
                        onAction = onBack
                    )
                }
            } else if (submitted.value) {
                // The score is recomputed from the selections on each recomposition of this item,
                // not taken from the submit call.
                item {
                    val qs = questions.value
                    // Both keys are normalized before they are compared, so a pick and a correct
                    // answer written in different key forms still match; an unanswered question
                    // yields null and never counts as correct.
                    val correct = qs.count { q ->
                        val picked = OfflineSyncStore.normalizeOptionKey(selections[q.id])
                        picked != null && picked == OfflineSyncStore.normalizeOptionKey(q.correctAnswer)
                    }
                    // A question without any entry in the map is skipped; every answered question
                    // that did not match is counted as wrong.
                    val skipped = qs.count { selections[it.id] == null }
                    val wrong = qs.size - correct - skipped
                    // A test with 0 or missing marks gives one mark per question. For example, 50
                    // marks over 25 questions with 18 correct gives 18 × 50 / 25 = 36.
                    val totalMarks = if ((t?.marks ?: 0) > 0) t!!.marks.toDouble() else qs.size.toDouble()
                    // qs is not empty here, because the empty-list branch is checked first.
                    val obtained = correct * totalMarks / qs.size
                    T20SurfaceCard {
                        Text("ফলাফল", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Text(
                            "প্রাপ্ত নম্বর: ${formatMarks(obtained)} / ${formatMarks(totalMarks)}",
                            fontWeight = FontWeight.ExtraBold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text("সঠিক: $correct", color = T20Emerald)
                        Text("ভুল: $wrong", color = T20Rose)
                        Text("উত্তর দেননি: $skipped")
                    }
                }
            }
            // The question items are listed in both states; after submit they sit under the result
            // card.
            val content = ItemsIndexedContentFunction(questions.value, selections, submitted)
            items(questions.value.size) { i -> with(content) { invoke(i) } }
            // The submit button shows only while there are questions and the test is still open.
            if (questions.value.isNotEmpty() && !submitted.value) {
                item {
                    Button(
                        onClick = { submit() },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(14.dp)
                    ) { with(SubmitProgressLabel(selections, questions)) { invoke() } }
                }
            }
        }
    }
}

/** 3.0 shows as "3", 1.5 as "1.50". */
private fun formatMarks(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else String.format(Locale.US, "%.2f", value)
