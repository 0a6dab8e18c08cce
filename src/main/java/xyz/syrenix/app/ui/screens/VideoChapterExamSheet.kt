/*
 * Runs a timed multiple-choice exam on one video chapter as a single full-screen composable. A
 * string state moves it through three stages: "setup", then "exam", then "result". In setup the
 * user picks the question count, the seconds per question and the negative mark, and the start
 * button hands these to the pool loader. During the exam a keyed effect counts down and calls
 * submitExam when time runs out, and the submit button item can also end the exam. submitExam
 * switches to the result stage, scores the answers, records mistakes and the local score, then
 * sends the result to the server or queues it. The result stage recomputes its counts from the
 * same shared state, and both the back button and the result card pass the latest prediction and
 * message to onClose.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.VideoChapterExamSubmitRequest
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.video.VideoProgressStore
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

@Composable
fun VideoChapterExamDialogFlow(
    target: VideoExamLaunchTarget,
    dao: T20Dao,
    api: T20ApiService,
    prefs: UserPrefsState,
    isOnline: Boolean,
    onClose: (updatedPrediction: Double?, message: String?) -> Unit,
) {
    // Coroutines launched here are cancelled when this composable leaves the composition, so the
    // start button's loader and submitExam's network and storage work are bound to this screen.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Only "setup" and "exam" are matched explicitly, so any other value, including "result",
    // renders the result branch.
    val stage = remember { mutableStateOf("setup") }
    val mcqCount = remember { mutableStateOf(15) }
    val secPerMcq = remember { mutableStateOf(60) }
    // Admission-class users start with a 0.25 deduction per wrong answer. Everyone else starts
    // with none, and the setup chips can change either default.
    val negativeMark = remember {
        mutableStateOf(if (prefs.activeClassSlug == "admission") 0.25 else 0.0)
    }
    val questions = remember { mutableStateOf(emptyList<McqQuestionEntity>()) }
    val loadingPool = remember { mutableStateOf(false) }
    val poolNote = remember { mutableStateOf<String?>(null) }
    // Maps question id to the chosen option key. A question without an entry counts as unanswered,
    // neither correct nor wrong.
    val answers = remember { mutableStateOf(emptyMap<Int, String>()) }
    // Seconds left in the exam. The countdown effect reads it, and it is handed to the pool loader
    // as remainingSeconds.
    val remaining = remember { mutableStateOf(0) }
    val syncing = remember { mutableStateOf(false) }
    val feedbackMessage = remember { mutableStateOf<String?>(null) }
    val updatedPrediction = remember { mutableStateOf<Double?>(null) }

    // Exam countdown: ticks once per second and auto-submits when time runs out.
    LaunchedEffect(stage.value, remaining.value) {
        // The effect is keyed on both values, so each decrement relaunches it and forms a
        // one-second loop. When the stage leaves "exam", the running delay is cancelled and the
        // new run exits here.
        if (stage.value != "exam") return@LaunchedEffect
        if (remaining.value <= 0) {
            // Reaching zero submits automatically. Because submitExam returns early once the stage
            // is "result", this cannot double-submit against a manual submit.
            submitExam(
                scope = scope,
                context = context,
                target = target,
                stage = stage,
                questions = questions,
                answers = answers,
                dao = dao,
                negativeMark = negativeMark,
                isOnline = isOnline,
                prefs = prefs,
                syncing = syncing,
                api = api,
                updatedPrediction = updatedPrediction,
                feedbackMessage = feedbackMessage,
            )
            return@LaunchedEffect
        }
        // Decrementing after the delay changes a key and starts the next tick. With remaining at
        // 3, the ticks go 3 to 2 to 1 to 0, and the next run submits.
        delay(1000L)
        remaining.value -= 1
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Back always closes with whatever prediction and message exist so far. Leaving
            // mid-exam does not call submitExam.
            T20TopBar(
                title = when (stage.value) {
                    "setup" -> "অধ্যায় MCQ টেস্ট সেটআপ"
                    "exam" -> "অধ্যায় MCQ পরীক্ষা"
                    else -> "পরীক্ষার ফলাফল"
                },
                subtitle = target.title,
                onBack = {
                    onClose(updatedPrediction.value, feedbackMessage.value)
                },
                actions = {
                    if (stage.value == "exam") {
                        // The badge appears only in the exam stage, so the timer is hidden during
                        // setup and on results.
                        TimerBadge(remaining)
                    }
                },
            )

            when (stage.value) {
                "setup" -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(18.dp)
                            .navigationBarsPadding(),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Card(
                            shape = RoundedCornerShape(18.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = T20Emerald.copy(alpha = 0.10f),
                            ),
                            border = BorderStroke(1.dp, T20Emerald.copy(alpha = 0.35f)),
                        ) {
                            Text(
                                "এই টেস্টটি শুধু এই অধ্যায়ের MCQ থেকে তৈরি হবে।",
                                modifier = Modifier.padding(14.dp),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        Text("১. প্রশ্ন সংখ্যা বাছুন (MCQ)", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Each chip writes its count into mcqCount. Changing the count also
                            // relabels the duration chips below, because their labels read
                            // mcqCount.value.
                            listOf(10, 15, 20, 25).forEach { count ->
                                FilterChip(
                                    selected = mcqCount.value == count,
                                    onClick = { mcqCount.value = count },
                                    label = {
                                        QuestionCountChipLabel(count)
                                    },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                        Text("২. পরীক্ষার সময় বাছুন", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Each label shows the total minutes as count × seconds ÷ 60 using
                            // integer division. With 25 questions, the 45-second chip shows
                            // 1125/60 = 18 minutes, dropping the .75, and the 30-second chip shows
                            // 12.
                            listOf(
                                60 to "সাধারণ (${mcqCount.value}মি.)",
                                45 to "দ্রুত (${(mcqCount.value * 45) / 60}মি.)",
                                30 to "র‍্যাপিড (${(mcqCount.value * 30) / 60}মি.)",
                            ).forEach { (seconds, label) ->
                                FilterChip(
                                    selected = secPerMcq.value == seconds,
                                    onClick = { secPerMcq.value = seconds },
                                    label = { DurationChipLabel(label) },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                        Text("৩. নেগেটিভ মার্কিং", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Selected only at exactly 0.0.
                            FilterChip(
                                selected = negativeMark.value == 0.0,
                                onClick = { negativeMark.value = 0.0 },
                                label = { Text("No Negative") },
                                modifier = Modifier.weight(1f),
                            )
                            // Highlighted for any positive deduction, but clicking it always sets
                            // 0.25.
                            FilterChip(
                                selected = negativeMark.value > 0.0,
                                onClick = { negativeMark.value = 0.25 },
                                label = { Text("Admission Style") },
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // Any note set on poolNote appears above the start button in the error
                        // colour.
                        if (poolNote.value != null) {
                            Text(
                                poolNote.value!!,
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The weighted spacer takes up the leftover height, which pushes the start
                        // button to the bottom of the setup column.
                        Spacer(modifier = Modifier.weight(1f))
                        // The button is disabled while loadingPool is true, so repeated taps
                        // cannot start overlapping loads.
                        Button(
                            onClick = {
                                scope.launch {
                                    // The loader receives the setup choices together with the
                                    // question, answer, timer and stage holders. The exam stage
                                    // then reads whatever it writes into them.
                                    VideoChapterExamPoolLoader(
                                        target = target,
                                        dao = dao,
                                        loadingPool = loadingPool,
                                        poolNote = poolNote,
                                        mcqCount = mcqCount,
                                        questions = questions,
                                        answers = answers,
                                        secPerMcq = secPerMcq,
                                        remainingSeconds = remaining,
                                        stage = stage,
                                    ).load()
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp),
                            enabled = !loadingPool.value,
                            shape = RoundedCornerShape(14.dp),
                        ) {
                            // The button content reads loadingPool, so it can reflect the loading
                            // state.
                            VideoChapterExamStartContent(loadingPool)
                        }
                    }
                }

                "exam" -> {
                    // weight(1f) lets the list fill the height under the top bar inside the outer
                    // Column.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // Items are keyed by question id, so each answered card keeps its identity
                        // across recompositions. An unanswered question passes an empty string as
                        // its current choice.
                        itemsIndexed(questions.value, key = { _, item -> item.id }) { index, q ->
                            Card(shape = RoundedCornerShape(16.dp)) {
                                // The card content object is built from the index, the question,
                                // the current choice, the question list and the answers state, and
                                // its invoke renders it.
                                with(QuestionCardContent(index, q, questions, answers.value[q.id].orEmpty(), answers)) { invoke() }
                            }
                        }
                        // The submit control is the last list item, so it appears only after
                        // scrolling past every question. It gets the same state holders submitExam
                        // uses.
                        item {
                            with(
                                SubmitButtonItem(
                                    scope = scope,
                                    dao = dao,
                                    target = target,
                                    context = context,
                                    isOnline = isOnline,
                                    prefs = prefs,
                                    api = api,
                                    stage = stage,
                                    answers = answers,
                                    questions = questions,
                                    negativeMark = negativeMark,
                                    syncingResult = syncing,
                                    updatedPrediction = updatedPrediction,
                                    trackerFeedback = feedbackMessage,
                                ),
                            ) { invoke() }
                        }
                    }
                }

                else -> {
                    // Both sides pass through the same normalization before comparing, so option
                    // keys written differently can still match.
                    val correct = questions.value.count { q ->
                        OfflineSyncStore.normalizeOptionKey(answers.value[q.id]) ==
                            OfflineSyncStore.normalizeOptionKey(q.correctAnswer)
                    }
                    // A question counts as wrong only when its normalized choice is non-null and
                    // differs from the key. Unanswered questions lower neither count.
                    val wrong = questions.value.count { q ->
                        val chosen = OfflineSyncStore.normalizeOptionKey(answers.value[q.id])
                        chosen != null && chosen != OfflineSyncStore.normalizeOptionKey(q.correctAnswer)
                    }
                    // Clamping the total to at least 1 avoids dividing by zero. An empty question
                    // list scores 0.
                    val total = questions.value.size.coerceAtLeast(1)
                    // Example: with 15 questions, 10 correct, 4 wrong and a 0.25 mark, raw is 10 −
                    // 1 = 9.
                    val raw = correct - wrong * negativeMark.value
                    // Continuing the example, 9 / 15 × 100 = 60.0. A negative raw score is floored
                    // at 0 before scaling.
                    val score = ((raw.coerceAtLeast(0.0) / total) * 100.0).coerceIn(0.0, 100.0)
                    // The pass line is inclusive, so the 60.0 in the example passes.
                    val isPass = score >= 60.0

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        item {
                            // Marks use the same zero-floored raw value, so heavy negatives never
                            // show as a negative score.
                            ExamResultCard(
                                passed = isPass,
                                accuracy = score,
                                correct = correct,
                                wrong = wrong,
                                marks = raw.coerceAtLeast(0.0),
                                total = total,
                                syncingResult = syncing,
                                trackerFeedback = feedbackMessage,
                                onClose = onClose,
                                stage = stage,
                                updatedPrediction = updatedPrediction,
                            )
                        }
                        // After the summary card, every question is listed again in the same
                        // order, with the stored answers available for review.
                        itemsIndexed(questions.value, key = { _, item -> item.id }) { index, q ->
                            VideoChapterExamItem(
                                index = index,
                                item = q,
                                answers = answers,
                            )
                        }
                        item {

                        }
                    }
                }
            }
        }
    }
}

/**
 * Ends the exam: it switches to the result stage, counts correct and wrong answers, and starts the
 * background recording and sync work. Its scoring matches the result screen's arithmetic, so the
 * stored and displayed percentages agree.
 */
internal fun submitExam(
    scope: CoroutineScope,
    context: Context,
    target: VideoExamLaunchTarget,
    stage: MutableState<String>,
    questions: MutableState<List<McqQuestionEntity>>,
    answers: MutableState<Map<Int, String>>,
    dao: T20Dao,
    negativeMark: MutableState<Double>,
    isOnline: Boolean,
    prefs: UserPrefsState,
    syncing: MutableState<Boolean>,
    api: T20ApiService,
    updatedPrediction: MutableState<Double?>,
    feedbackMessage: MutableState<String?>,
) {
    // Guards against a second submission, for example the timer reaching zero after a manual
    // submit. Setting the stage first also stops the countdown effect.
    if (stage.value == "result") return
    stage.value = "result"
    var c = 0
    var w = 0
    questions.value.forEach { q ->
        val chosen = OfflineSyncStore.normalizeOptionKey(answers.value[q.id])
        val correctOos = OfflineSyncStore.normalizeOptionKey(q.correctAnswer)
        // A null normalized choice is skipped, so an unanswered question adds to neither c nor w.
        if (chosen != null) {
            if (chosen == correctOos) c++ else w++
        }
    }
    // Mistake recording runs in its own coroutine, separate from the server sync below. The two do
    // not wait on each other.
    scope.launch {
        OfflineSyncStore.recordMcqMistakes(
            dao = dao,
            sourceType = "daily_mock",
            sourceLabel = "ভিডিও অধ্যায় এক্সাম • ${target.title}",
            questions = questions.value,
            selectedAnswers = answers.value,
            subjectId = target.subjectId,
        )
    }
    val total = questions.value.size.coerceAtLeast(1)
    // The same formula as the result screen: (c − w × negativeMark), floored at 0, divided by the
    // clamped total, times 100, kept between 0 and 100.
    val score = ((c - w * negativeMark.value).coerceAtLeast(0.0) / total * 100.0).coerceIn(0.0, 100.0)
    // Whole minutes watched, using integer division with a floor of 1. Ninety seconds gives 1, and
    // thirty seconds gives 0, raised to 1.
    val watchedTotalMinutes = (VideoProgressStore
        .getState(context, target.videoId)
        .watchedSeconds / 60)
        .coerceAtLeast(1)
    // The score is stored locally and synchronously before any network work, so the local record
    // does not depend on the sync succeeding.
    VideoProgressStore.recordExamScore(context, target.videoId, score)
    // totalQuestions takes the clamped total, so an empty question list reports 1.
    val payload = VideoChapterExamSubmitRequest(
        videoId = target.videoId,
        subjectId = target.subjectId,
        chapterId = target.chapterId,
        studyTaskId = target.studyTaskId,
        videoTitle = target.title,
        totalQuestions = total,
        correctCount = c,
        wrongCount = w,
        accuracyPercent = score,
        watchedMinutes = watchedTotalMinutes,
    )
    scope.launch {
        // syncing stays true for the whole branch below and is reset on every exit path, including
        // the early return.
        syncing.value = true
        // Offline or signed out: keep the result queued for a later sync.
        if (!isOnline || prefs.authToken.isBlank()) {
            VideoProgressStore.queuePendingExam(context, payload)
            feedbackMessage.value = if (prefs.authToken.isBlank()) {
                "স্কোর সেভ হয়েছে! স্টাডি ট্র্যাকার % আপডেট করতে লগইন করুন।"
            } else {
                "অফলাইন কিউতে সেভ হয়েছে — ইন্টারনেট এলে স্টাডি ট্র্যাকার % অটো আপডেট হবে।"
            }
            syncing.value = false
            return@launch
        }
        // runCatching turns a thrown network error into the onFailure branch instead of crashing
        // the coroutine.
        runCatching { api.submitVideoChapterExam(payload) }
            .onSuccess { res ->
                val body = res.body()
                // The server's prediction and message are used only for a successful response with
                // a body. Any other response queues the payload like the offline case.
                if (res.isSuccessful && body != null) {
                    updatedPrediction.value = body.displayedPrediction
                    feedbackMessage.value = body.message
                } else {
                    VideoProgressStore.queuePendingExam(context, payload)
                    feedbackMessage.value = "স্কোর সেভ হয়েছে — পরবর্তীতে স্টাডি ট্র্যাকারে সিঙ্ক হবে।"
                }
            }
            .onFailure {
                // A thrown failure also queues the payload, so every path except a successful
                // response stores it for a later sync.
                VideoProgressStore.queuePendingExam(context, payload)
                feedbackMessage.value = "অফলাইন কিউতে সেভ হয়েছে — ইন্টারনেট পেলেই স্টাডি ট্র্যাকার আপডেট হবে।"
            }
        syncing.value = false
    }
}

/** The exam's countdown as mm:ss; the last minute shows in rose. */
@Composable
internal fun TimerBadge(remaining: MutableState<Int>) {
    // Negative values clamp to 0. Seventy-five seconds shows "01:15" in emerald, and exactly 60
    // switches to rose.
    val sec = remaining.value.coerceAtLeast(0)
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = (if (sec <= 60) T20Rose else T20Emerald).copy(alpha = 0.15f),
        modifier = Modifier.padding(end = 12.dp),
    ) {
        Text(
            "⏱️ %02d:%02d".format(sec / 60, sec % 60),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = if (sec <= 60) T20Rose else T20Emerald,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * A single line keeps the label from wrapping inside the equal-width chips.
 */
@Composable
internal fun QuestionCountChipLabel(count: Int) = Text("${count}টি", maxLines = 1, style = MaterialTheme.typography.labelSmall)

/**
 * The same one-line style as the count chips, used for the longer minute labels.
 */
@Composable
internal fun DurationChipLabel(label: String) = Text(label, maxLines = 1, style = MaterialTheme.typography.labelSmall)
