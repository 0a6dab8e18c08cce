/*
 * Runs a flashcard session in one composable that switches on the string `stage`: "setup",
 * "study", and any other value is treated as the summary. In setup the user picks either subject
 * and chapter MCQs or stored mistakes, along with a card limit and a shuffle switch.
 * startFlashcards then reads the DAO in a coroutine, builds a list of FlashcardItem values and
 * moves to study. During study each card flips on a tap and is judged by a swipe or a button.
 * recordDecision counts the result, writes mastered results back through the repository and DAO,
 * and advances until the summary. All session state lives in remembered Compose state inside
 * FlashcardScreen, so it is lost when the screen leaves composition.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.sync.SyncRepository
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.t20Emerald
import xyz.syrenix.app.ui.theme.t20Indigo
import xyz.syrenix.app.ui.theme.t20Rose

/**
 * Turns an answer key into the text shown on the back of the card. The key first passes through
 * OfflineSyncStore.normalizeOptionKey, and only the results "1" to "4" map to the matching answer
 * field with a Bengali option letter in front. Any other result returns card.correctAnswer as it
 * is stored.
 */
private fun optionTextForKey(card: FlashcardItem, rawKey: String?): String {
    val normalized = OfflineSyncStore.normalizeOptionKey(rawKey)
    return when (normalized) {
        "1" -> "ক) ${card.answer1}"
        "2" -> "খ) ${card.answer2}"
        "3" -> "গ) ${card.answer3}"
        "4" -> "ঘ) ${card.answer4}"
        else -> card.correctAnswer
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FlashcardScreen(
    dao: T20Dao,
    syncRepository: SyncRepository,
    initialChapterId: Int? = null,
    onBack: () -> Unit
) {
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()

    // Each DAO flow is collected with an empty initial list, so all four values stay empty until
    // the database emits. Code below that reads them has to handle that empty start.
    val allSubjects by dao.observeAllSubjects().collectAsState(initial = emptyList())
    val allChapters by dao.observeAllChapters().collectAsState(initial = emptyList())
    val wrongAttempts by dao.observeAllWrongUserAttempts().collectAsState(initial = emptyList())
    // Mistake cards are used here only for the setup counts. startFlashcards queries the DAO again
    // instead of reading this value.
    val mistakeCards by dao.observeActiveMistakeCards().collectAsState(initial = emptyList())

    // The stage is a plain string. The Scaffold's when treats any value other than "setup" and
    // "study" as the summary, so a mistyped value lands there.
    var stage by remember { mutableStateOf("setup") } // setup, study, summary
    // Chooses the source startFlashcards reads from: "subject" builds from chapter MCQs, and every
    // other value is handled as mistakes mode.
    var mode by remember { mutableStateOf("subject") } // subject, mistakes
    var selectedSubjectId by remember { mutableStateOf<Int?>(null) }
    // Preselect the initial chapter if one was given.
    var selectedChapterId by remember { mutableStateOf(initialChapterId?.takeIf { it > 0 }) }
    // Read only in mistakes mode. "mcq" selects MCQ wrong attempts alone, because the card filter
    // below has no branch for it and rejects every card. "all" takes both sources, and the
    // remaining keys take only cards of the matching sourceType.
    var mistakeSourceFilter by remember { mutableStateOf("all") } // all, mcq, daily_mock, live_exam, other
    // The number of cards per session. A value of 0 means no limit.
    var cardLimit by remember { mutableIntStateOf(20) }
    // When true, the built list is shuffled before the card limit is applied, so a limit picks a
    // random subset. When false, the limit keeps the first cards in query order.
    var shuffleMode by remember { mutableStateOf(true) }
    // Holds the error shown above the start button when a build yields no cards. It is cleared
    // when a new build starts or when the mode is switched.
    var statusMessage by remember { mutableStateOf<String?>(null) }

    // Recomputed only when the chapter list or the selected subject changes. With no subject
    // selected, the chapter dropdown offers only the whole-subject entry.
    val subjectChapters = remember(allChapters, selectedSubjectId) {
        if (selectedSubjectId == null) emptyList() else allChapters.filter { it.subjectId == selectedSubjectId }
    }

    // This reruns when allChapters or allSubjects emits, because the flows start as empty lists and
    // a given chapter can only be matched once chapters have loaded. The chapter's own subject is then
    // selected so both dropdowns agree. Without a usable initial chapter, the first subject is
    // picked, but only if none is chosen yet.
    LaunchedEffect(initialChapterId, allChapters, allSubjects) {
        // An initialChapterId of zero or below counts as absent, which matches the takeIf filter
        // on selectedChapterId.
        if (initialChapterId != null && initialChapterId > 0) {
            // Until allChapters has loaded, this lookup finds nothing and the effect does nothing.
            // The next emission restarts the effect, which tries again.
            val chapter = allChapters.firstOrNull { it.id == initialChapterId }
            if (chapter != null) {
                selectedSubjectId = chapter.subjectId
                selectedChapterId = chapter.id
            }
        } else if (selectedSubjectId == null && allSubjects.isNotEmpty()) {
            // This branch runs only when no usable initialChapterId was passed. A given chapter id
            // that never matches therefore leaves the subject unselected.
            selectedSubjectId = allSubjects.first().id
        }
    }

    // Counts every wrong attempt whose sourceType is "LITE_MCQ", not distinct questions.
    // startFlashcards folds repeated misses of one question into a single card, so the deck can
    // hold fewer MCQ cards than this count.
    val totalMistakesMcq = remember(wrongAttempts) { wrongAttempts.count { it.sourceType == "LITE_MCQ" } }
    val otherCards = mistakeCards
    // The total shown on the mistakes tile and on the "all" filter entry: the MCQ attempt count
    // plus every active mistake card.
    val totalMistakesAll = totalMistakesMcq + otherCards.size
    val dailyCount = remember(otherCards) { otherCards.count { it.sourceType == "daily_mock" } }
    val liveCount = remember(otherCards) { otherCards.count { it.sourceType == "live_exam" } }
    // Feeds the label of the "other" filter. It counts the same two sourceTypes, "qb" and "mt",
    // that the "other" filter keeps in startFlashcards.
    val qbMtCount = remember(otherCards) { otherCards.count { it.sourceType == "qb" || it.sourceType == "mt" } }

    // Study states
    var deck by remember { mutableStateOf<List<FlashcardItem>>(emptyList()) }
    // Position of the visible card within deck. It only moves forward, through recordDecision, and
    // is reset to 0 whenever a new deck is installed.
    var currentIndex by remember { mutableIntStateOf(0) }
    // Target of the flip animation. It is reset to false on each advance, so every card opens on
    // its question side.
    var isFlipped by remember { mutableStateOf(false) }
    // Counts cards judged as known in the current pass only. A review restart resets it, so the
    // summary never adds across passes.
    var masteredCount by remember { mutableIntStateOf(0) }
    // Cards judged as not known, kept in the order they were judged. This list seeds the next pass
    // when the user restarts from the summary.
    var reviewAgainList by remember { mutableStateOf<List<FlashcardItem>>(emptyList()) }

    // Builds a deck from the current setup choices and switches to study. The DAO reads run inside
    // a coroutine on the screen's scope, not during composition. The session state is written only
    // if at least one card was built; otherwise statusMessage is set and the stage stays on setup.
    fun startFlashcards() {
        scope.launch {
            // Clearing first hides a message left over from an earlier empty build while the new
            // build runs.
            statusMessage = null
            // Both branches append to this one list. Whether it is empty after the branches
            // decides between an error message and a new session.
            val items = mutableListOf<FlashcardItem>()

            if (mode == "subject") {
                // A chosen chapter takes priority over the subject. With only a subject, every
                // chapter id of that subject is fetched. With neither, the list is empty and the
                // random fallback below is used.
                val chapIds = if (selectedChapterId != null && selectedChapterId!! > 0) {
                    listOf(selectedChapterId!!)
                } else if (selectedSubjectId != null) {
                    // Fetched fresh from the DAO rather than filtered from allChapters.
                    dao.getChapterIdsForSubject(selectedSubjectId!!)
                } else {
                    emptyList()
                }
                // Lookup maps built from the already-collected flows and used only for each card's
                // label. An MCQ whose chapter or subject is missing from them still becomes a
                // card.
                val chapMap = allChapters.associateBy { it.id }
                val subMap = allSubjects.associateBy { it.id }
                // An empty id list, including a subject with no chapters, switches to random MCQs
                // from the whole store. A limit of 0 (no limit) requests 50 here; otherwise
                // cardLimit is requested.
                val mcqs = if (chapIds.isEmpty()) {
                    dao.getAnyRandomMcqs(if (cardLimit > 0) cardLimit else 50)
                } else {
                    // With chapter ids, every MCQ of those chapters is loaded. The card limit is
                    // applied only after this list is built and shuffled.
                    dao.getAllMcqsForChapters(chapIds)
                }
                // Every loaded MCQ becomes one card; this mode does not check for duplicates.
                for (m in mcqs) {
                    val ch = chapMap[m.chapterId]
                    val s = ch?.let { subMap[it.subjectId] }
                    // The label is "subject • chapter" when both resolve, one name when only one
                    // resolves, and a fixed fallback when neither does. For example, a chapter
                    // absent from chapMap gives no subject either, because the subject is found
                    // through the chapter.
                    val chTitle = listOfNotNull(s?.name, ch?.name).joinToString(" • ").ifBlank { "অধ্যায় MCQ" }
                    // Card ids get a "ch_" prefix here and "mcq_" in mistakes mode, so the same
                    // question has different ids in the two modes. These cards carry mcqQuestionId
                    // and chapterId, so a mastered decision records an MCQ attempt.
                    items.add(FlashcardItem(
                        "ch_${m.id}",
                        sourceType = "chapter",
                        sourceLabel = chTitle,
                        questionHtml = m.question,
                        answer1 = m.answer1,
                        answer2 = m.answer2,
                        answer3 = m.answer3,
                        answer4 = m.answer4,
                        correctAnswer = m.correctAnswer,
                        explanationHtml = m.explanation,
                        mcqQuestionId = m.id,
                        chapterId = m.chapterId
                    ))
                }
            } else {
                // Mistakes mode
                val seenIds = HashSet<String>()

                // 1. MCQ Mistakes (if filter is all or mcq)
                if (mistakeSourceFilter == "all" || mistakeSourceFilter == "mcq") {
                    // Reads wrong attempts from the DAO again instead of the collected
                    // wrongAttempts state, so the build sees the store as it is when the button is
                    // pressed.
                    val attempts = dao.getAllWrongUserAttempts().filter { it.sourceType == "LITE_MCQ" }
                    // Distinct ids keep the batch lookup small when one question was missed
                    // several times. The attempts loop below still visits every attempt.
                    val ids = attempts.map { it.questionId }.distinct()
                    // Skips the DAO call when there are no MCQ mistakes. Attempts whose question
                    // is missing from the result are dropped by the continue below.
                    val qMap = if (ids.isEmpty()) emptyMap() else dao.getMcqsByIds(ids).associateBy { it.id }
                    val chapMap = allChapters.associateBy { it.id }
                    // Attempts are walked in the order the DAO returned them, and only the first
                    // attempt for each question makes a card. That attempt's selectedAnswer
                    // becomes the card's lastWrongAnswer.
                    for (a in attempts) {
                        // Attempts whose question is no longer found are skipped without any
                        // message.
                        val m = qMap[a.questionId] ?: continue
                        val id = "mcq_${m.id}"
                        // seenIds.add returns false for an id already present, which drops repeat
                        // attempts. The same set is shared with the mistake cards below, so a
                        // cardKey equal to an existing id is also skipped.
                        if (seenIds.add(id)) {
                            val ch = chapMap[m.chapterId]
                            // A question whose chapter is not in allChapters gets a generic
                            // practice label instead of being dropped.
                            val chName = ch?.name ?: "প্র্যাকটিস"
                            items.add(FlashcardItem(
                                id,
                                sourceType = "mcq",
                                sourceLabel = "ভুল MCQ • $chName",
                                questionHtml = m.question,
                                answer1 = m.answer1,
                                answer2 = m.answer2,
                                answer3 = m.answer3,
                                answer4 = m.answer4,
                                correctAnswer = m.correctAnswer,
                                explanationHtml = m.explanation,
                                lastWrongAnswer = a.selectedAnswer,
                                mcqQuestionId = m.id,
                                chapterId = m.chapterId
                            ))
                        }
                    }
                }

                // 2. other card sources (qb, mt, daily_mock, live_exam, or all)
                val cards = dao.getActiveMistakeCards().filter { card ->
                    when (mistakeSourceFilter) {
                        "all" -> true
                        "other" -> card.sourceType == "qb" || card.sourceType == "mt"
                        "daily_mock" -> card.sourceType == "daily_mock"
                        "live_exam" -> card.sourceType == "live_exam"
                        else -> false
                    }
                }

                // Mistake cards get the same duplicate check by cardKey, which also becomes the
                // card's id and its mistakeCardKey.
                for (card in cards) {
                    if (seenIds.add(card.cardKey)) {
                        // The prefix depends only on sourceType. Any type outside the four listed,
                        // which the "all" filter lets through, gets a generic prefix.
                        val label = when (card.sourceType) {
                            "qb" -> "প্রশ্নব্যাংক ভুল • ${card.sourceLabel}"
                            "mt" -> "মডেল টেস্ট ভুল • ${card.sourceLabel}"
                            "daily_mock" -> "ডেইলি মক ভুল • ${card.sourceLabel}"
                            "live_exam" -> "লাইভ এক্সাম ভুল • ${card.sourceLabel}"
                            else -> "ভুল প্রশ্ন • ${card.sourceLabel}"
                        }
                        // Unlike MCQ cards, these carry mistakeCardKey and no mcqQuestionId.
                        // Mastering one marks the stored mistake card as mastered and records no
                        // MCQ attempt.
                        items.add(FlashcardItem(
                            card.cardKey,
                            sourceType = card.sourceType,
                            sourceLabel = label,
                            questionHtml = card.questionHtml,
                            answer1 = card.answer1,
                            answer2 = card.answer2,
                            answer3 = card.answer3,
                            answer4 = card.answer4,
                            correctAnswer = card.correctAnswer,
                            explanationHtml = card.explanationHtml,
                            lastWrongAnswer = card.lastWrongAnswer,
                            mistakeCardKey = card.cardKey
                        ))
                    }
                }
            }

            // Leaving here keeps stage at "setup" and the previous deck untouched. The wording of
            // the message depends on mode.
            if (items.isEmpty()) {
                statusMessage = if (mode == "mistakes") {
                    "এখনো কোনো ভুল প্রশ্ন জমা হয়নি! MCQ, ডেইলি মক বা লাইভ এক্সামে ভুল করলে অটোমেটিক এখানে যুক্ত হবে।"
                } else {
                    "এই বিষয়/অধ্যায়ে এখনো অফলাইন MCQ নেই। অন্য অধ্যায় নির্বাচন করুন।"
                }
                // Returns only from the launched coroutine, not from startFlashcards, which has
                // already returned by this point.
                return@launch
            }

            // shuffled returns a new list and leaves items as built. Without shuffling, the order
            // is query order, with MCQ mistakes before other cards.
            val finalDeck = if (shuffleMode) items.shuffled() else items
            // A limit of 0, or a deck no larger than the limit, keeps every card. For example, 73
            // cards with a limit of 30 keep the first 30 of the shuffled list, while a limit of
            // 100 keeps all 73.
            val limited = if (cardLimit > 0 && finalDeck.size > cardLimit) {
                finalDeck.take(cardLimit)
            } else {
                finalDeck
            }

            // Every session counter is reset along with the new deck, so nothing carries over from
            // an earlier session.
            deck = limited
            currentIndex = 0
            isFlipped = false
            masteredCount = 0
            reviewAgainList = emptyList()
            stage = "study"
        }
    }

    // Applies the user's verdict on one card and advances; both the swipe handler and the two
    // buttons call it. A mastered card raises the count at once and starts a background write. A
    // card not known is appended to reviewAgainList. The index then moves on, or the stage turns
    // to summary after the last card.
    fun recordDecision(item: FlashcardItem, isMastered: Boolean) {
        // Haptic feedback fires on every decision. The swipe path fires a second pulse after its
        // animation, so a swipe gives two pulses.
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        if (isMastered) {
            masteredCount++
            // Record the correct attempt and retire the mistake card in the background.
            scope.launch {
                if (item.mcqQuestionId != null) {
                    // The card's correctAnswer is passed as the chosen answer with the correct
                    // flag set to true.
                    syncRepository.recordMcqAttempt(item.mcqQuestionId, item.chapterId, item.correctAnswer, true)
                }
                if (item.mistakeCardKey != null) {
                    // Only cards built from stored mistake cards have this key, so only they are
                    // flagged here.
                    dao.setMistakeCardMastered(item.mistakeCardKey, true)
                }
            }
        } else {
            // Builds a new list instead of mutating the old one. The state holds a read-only List,
            // and only assigning a new value triggers recomposition.
            reviewAgainList = reviewAgainList + item
        }

        // For example, with 5 cards a decision on index 3 moves to index 4. A decision on index 4
        // ends the session, because 5 is not below 5.
        if (currentIndex + 1 < deck.size) {
            currentIndex++
            isFlipped = false
        } else {
            // Reaching the summary leaves currentIndex on the last card.
            stage = "summary"
        }
    }

    // The top bar's title and subtitle follow the stage. In study the title shows a 1-based
    // position, so index 0 of 20 reads "1 / 20".
    Scaffold(
        topBar = {
            T20TopBar(
                title = when (stage) {
                    "study" -> "ফ্ল্যাশকার্ড • ${currentIndex + 1} / ${deck.size}"
                    "summary" -> "🏆 সেশন সম্পন্ন!"
                    else -> "✨ স্মার্ট ফ্ল্যাশকার্ড"
                },
                subtitle = when (stage) {
                    "study" -> "ট্যাপে ফ্লিপ • ডানে স্লাইড = জানা আছে • বামে = আবার"
                    "summary" -> "মাস্টার্ড: $masteredCount • রিভিউ বাকি: ${reviewAgainList.size}"
                    else -> "১০০% অফলাইন • 3D সোয়াইপ কার্ড সিস্টেম"
                },
                onBack = {
                    if (stage != "setup") {
                        // Back from study or summary returns to setup without clearing the deck or
                        // the counters. They are overwritten when the next session starts.
                        stage = "setup"
                    } else {
                        // Back leaves the screen through the caller's callback only from setup.
                        onBack()
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        when (stage) {
            "setup" -> {
                // Setup is a lazy list of cards. Which items appear depends on mode and on whether
                // statusMessage is set.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // A static explanation card that reads no state.
                    item {
                        Card(
                            colors = CardDefaults.cardColors(containerColor = t20Indigo.copy(alpha = 0.12f)),
                            shape = RoundedCornerShape(18.dp),
                            border = BorderStroke(1.dp, t20Indigo.copy(alpha = 0.3f))
                        ) {
                            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                Text("✨ কিভাবে কাজ করে?", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium, color = t20Indigo)
                                Text("• এটা আপনার নিজের ভুল বের করা/জানার অ্যাপ — কাউকে প্রশ্ন পাঠানো হয় না। নিয়মিত ভুল > মক অভিজ্ঞতাতেও ভূমিকা রাখে।", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface)
                                Text("• স্ক্রিনে সুইপ করে সাজিয়ে নিন, ভুল করা প্রশ্ন স্বয়ংক্রিয়ভাবে ভুল নোটে চলে আসবে।", fontSize = 12.5.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }

                    // The two mode tiles sit side by side, each taking half the row width through
                    // weight(1f).
                    item {
                        Text("স্টাডি মোড নির্বাচন করুন", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(8.dp))
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Choosing a mode also clears statusMessage, because the text of that
                            // message depends on the mode that produced it.
                            ModeBigCard(
                                title = "📚 বিষয়ভিত্তিক",
                                subtitle = "নির্দিষ্ট বিষয় ও অধ্যায় বাছুন",
                                icon = Icons.Default.LibraryBooks,
                                selected = mode == "subject",
                                accent = t20Indigo,
                                modifier = Modifier.weight(1f)
                            ) { mode = "subject"; statusMessage = null }
                            // The subtitle shows totalMistakesAll, so it updates as the DAO flows
                            // emit.
                            ModeBigCard(
                                title = "🚨 জমা ভুল সমূহ",
                                subtitle = "ভুল করা প্রশ্নগুলো বেছে নিন ($totalMistakesAll)",
                                icon = Icons.Default.BugReport,
                                selected = mode == "mistakes",
                                accent = t20Rose,
                                modifier = Modifier.weight(1f)
                            ) { mode = "mistakes"; statusMessage = null }
                        }
                    }

                    // Only the selector for the current mode is composed. The other mode's choices
                    // remain in state and are still there when switching back.
                    if (mode == "subject") {
                        item {
                            Card(
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                                shape = RoundedCornerShape(18.dp),
                                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.28f))
                            ) {
                                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    Text("বিষয় ও অধ্যায় নির্বাচন", fontWeight = FontWeight.ExtraBold)

                                    // The open state of the menu is remembered inside a lazy item,
                                    // so it is lost if the item leaves composition.
                                    var subjectMenu by remember { mutableStateOf(false) }
                                    // Before subjects load, or when selectedSubjectId matches none
                                    // of them, the field shows a placeholder instead of a name.
                                    val currentSub = allSubjects.firstOrNull { it.id == selectedSubjectId }
                                    ExposedDropdownMenuBox(expanded = subjectMenu, onExpandedChange = { subjectMenu = it }) {
                                        // A read-only field used only as the anchor for the menu.
                                        // menuAnchor ties the dropdown's position and its toggling
                                        // to this field.
                                        OutlinedTextField(value = currentSub?.name ?: "বিষয় বাছুন", onValueChange = {}, readOnly = true, label = { Text("বিষয়") }, modifier = Modifier.menuAnchor().fillMaxWidth(), shape = RoundedCornerShape(14.dp))
                                        ExposedDropdownMenu(expanded = subjectMenu, onDismissRequest = { subjectMenu = false }) {
                                            // Picking a subject also clears the chapter. Otherwise
                                            // the old chapter, which belongs to the previous
                                            // subject, would still be sent to startFlashcards.
                                            allSubjects.forEach { s ->
                                                DropdownMenuItem(text = { Text(s.name) }, onClick = { selectedSubjectId = s.id; selectedChapterId = null; subjectMenu = false })
                                            }
                                        }
                                    }

                                    // The chapter is looked up only among the selected subject's
                                    // chapters. An id not among them reads as the whole-subject
                                    // choice even though it is still set.
                                    val chapterLabel = selectedChapterId?.let { id -> subjectChapters.firstOrNull { it.id == id }?.name } ?: "পুরো বিষয়ের সব অধ্যায়"
                                    var chapterMenu by remember { mutableStateOf(false) }
                                    ExposedDropdownMenuBox(expanded = chapterMenu, onExpandedChange = { chapterMenu = it }) {
                                        OutlinedTextField(value = chapterLabel, onValueChange = {}, readOnly = true, label = { Text("অধ্যায়") }, modifier = Modifier.menuAnchor().fillMaxWidth(), shape = RoundedCornerShape(14.dp))
                                        ExposedDropdownMenu(expanded = chapterMenu, onDismissRequest = { chapterMenu = false }) {
                                            // The first entry sets the chapter to null, which
                                            // makes startFlashcards load every chapter of the
                                            // subject.
                                            DropdownMenuItem(text = { Text("পুরো বিষয়ের সব অধ্যায়") }, onClick = { selectedChapterId = null; chapterMenu = false })
                                            subjectChapters.forEach { ch ->
                                                DropdownMenuItem(text = { Text(ch.name) }, onClick = { selectedChapterId = ch.id; chapterMenu = false })
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        item {
                            Card(
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                                shape = RoundedCornerShape(18.dp),
                                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.28f))
                            ) {
                                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    Text("ভুল প্রশ্নের উৎস বাছুন (${totalMistakesAll}টি জমা)", fontWeight = FontWeight.ExtraBold)

                                    // The keys match the filter values that startFlashcards
                                    // understands. The counts in the labels come from the
                                    // collected flows, not from the filtered build.
                                    val sources = listOf(
                                        "all" to "জমানো সব ভুল প্রশ্ন ($totalMistakesAll)",
                                        "mcq" to "শুধুমাত্র এমসিকিউ প্র্যাকটিস ($totalMistakesMcq)",
                                        "daily_mock" to "ডেইলি মক বা সাপ্তাহিক ভুল ($dailyCount)",
                                        "live_exam" to "লাইভ এক্সাম এর ভুল ($liveCount)",
                                        "other" to "প্রশ্নব্যাংক বা মডেলটেস্ট ভুল ($qbMtCount)"
                                    )
                                    var srcMenu by remember { mutableStateOf(false) }
                                    // Falls back to a placeholder if mistakeSourceFilter holds a
                                    // key that is not in this list.
                                    val currentSrcLabel = sources.firstOrNull { it.first == mistakeSourceFilter }?.second ?: "উৎস নির্বাচন"

                                    ExposedDropdownMenuBox(expanded = srcMenu, onExpandedChange = { srcMenu = it }) {
                                        OutlinedTextField(value = currentSrcLabel, onValueChange = {}, readOnly = true, label = { Text("ভুলের উৎস") }, modifier = Modifier.menuAnchor().fillMaxWidth(), shape = RoundedCornerShape(14.dp))
                                        ExposedDropdownMenu(expanded = srcMenu, onDismissRequest = { srcMenu = false }) {
                                            sources.forEach { (key, label) ->
                                                DropdownMenuItem(text = { Text(label) }, onClick = { mistakeSourceFilter = key; srcMenu = false })
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // These settings take effect only when a deck is built; they do not change a
                    // session that is already running.
                    item {
                        Card(
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                            shape = RoundedCornerShape(18.dp),
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.28f))
                        ) {
                            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                Text("অন্যান্য সেটিংস", fontWeight = FontWeight.ExtraBold)

                                // Max card limit selection
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                    Text("একসাথে কার্ডের সর্বোচ্চ সীমা:", fontSize = 13.sp)
                                    // The card limit is applied after shuffling in
                                    // startFlashcards.
                                    var limitMenu by remember { mutableStateOf(false) }
                                    Box {
                                        TextButton(onClick = { limitMenu = true }) {
                                            // 0 is shown with the unlimited label; every other
                                            // value is shown as a count.
                                            Text("${if (cardLimit == 0) "সব প্রশ্ন (∞)" else "$cardLimit টি"}", fontWeight = FontWeight.Black)
                                        }
                                        DropdownMenu(expanded = limitMenu, onDismissRequest = { limitMenu = false }) {
                                            // A fixed set of choices. 0 stands for no limit and is
                                            // the only value that turns off trimming.
                                            listOf(0, 10, 20, 30, 50, 100).forEach { l ->
                                                DropdownMenuItem(text = { Text(if (l == 0) "সব প্রশ্ন (∞)" else "$l টি") }, onClick = { cardLimit = l; limitMenu = false })
                                            }
                                        }
                                    }
                                }

                                // Shuffle Toggle
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                    Text("রেন্ডমভাবে শাফেল করে নিন?", fontSize = 13.sp)
                                    // Shuffling affects only the next deck built; a running
                                    // session keeps its order.
                                    Switch(checked = shuffleMode, onCheckedChange = { shuffleMode = it })
                                }
                            }
                        }
                    }

                    // The error card appears only while a message is set, just above the start
                    // button.
                    statusMessage?.let { message ->
                        item {
                            Card(
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.error.copy(alpha = 0.12f)),
                                shape = RoundedCornerShape(14.dp),
                                border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.3f))
                            ) {
                                Text(message, modifier = Modifier.padding(12.dp), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold, fontSize = 13.sp, textAlign = TextAlign.Center)
                            }
                        }
                    }

                    // Start only launches the build. The stage changes later, when the coroutine
                    // finishes with at least one card.
                    item {
                        Button(
                            onClick = { startFlashcards() },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = t20Indigo)
                        ) {
                            Icon(Icons.Default.AutoAwesome, null, modifier = Modifier.size(20.dp))
                            Spacer(Modifier.width(8.dp))
                            Text("ফ্ল্যাশকার্ড স্টার্ট করুন", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                        }
                    }
                }
            }

            "study" -> {
                // getOrNull guards against an index past the end, as with an empty deck, by moving
                // to the summary instead of failing.
                val item = deck.getOrNull(currentIndex)
                if (item == null) {
                    stage = "summary"
                } else {
                    // Swipe deck visual mechanism using Swipe gesture Modifier
                    val swipeOffset = remember(currentIndex) { Animatable(0f) }

                    // Rotation animation for the Flip
                    val rotation by animateFloatAsState(
                        targetValue = if (isFlipped) 180f else 0f,
                        animationSpec = spring(dampingRatio = 0.78f, stiffness = 400f),
                        label = "card_3d_flip"
                    )

                    // Drag distance in pixels past which releasing the card counts as a decision;
                    // a shorter drag makes the card spring back.
                    val threshold = 260f
                    // The swipe normalized to the range -1 to 1. For example, an offset of 130 px
                    // gives 0.5, and 400 px is clamped to 1. It drives the border tint and the
                    // scale of the card behind.
                    val progress = (swipeOffset.value / threshold).coerceIn(-1f, 1f)

                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding)
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                            .navigationBarsPadding(),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Progress and status bar (Mastered, Review needed)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Surface(shape = RoundedCornerShape(12.dp), color = t20Emerald.copy(alpha = 0.14f)) {
                                Text(
                                    text = "জানি: $masteredCount ✅",
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                    color = t20Emerald,
                                    fontSize = 11.5.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            }

                            // Progress counts the current card as reached, so index 0 of 4 shows
                            // 0.25. coerceAtLeast(1) keeps the divisor from being zero.
                            LinearProgressIndicator(
                                progress = { ((currentIndex + 1).toFloat() / deck.size.coerceAtLeast(1)).coerceIn(0f, 1f) },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(9.dp)
                                    .clip(RoundedCornerShape(6.dp)),
                                color = t20Indigo,
                                trackColor = MaterialTheme.colorScheme.surfaceVariant
                            )

                            Surface(shape = RoundedCornerShape(12.dp), color = t20Rose.copy(alpha = 0.14f)) {
                                Text(
                                    text = "আবার: ${reviewAgainList.size} ❌",
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                    color = t20Rose,
                                    fontSize = 11.5.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            }
                        }

                        // 3D Flashcard Container
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            // A third, faded layer appears only while at least two cards remain
                            // after the current one.
                            if (currentIndex + 2 < deck.size) {
                                Surface(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 4.dp)
                                        .graphicsLayer { scaleX = 0.92f; scaleY = 0.94f },
                                    shape = RoundedCornerShape(28.dp),
                                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                                ) {}
                            }

                            // The card directly behind appears only when a next card exists.
                            if (currentIndex + 1 < deck.size) {
                                // Grows from 0.95 at rest to 0.99 at a full swipe; progress 0.5
                                // gives 0.97. The next card seems to rise as the top card leaves.
                                val depthBias = 0.95f + (0.04f * kotlin.math.abs(progress))
                                Surface(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(start = 10.dp, top = 14.dp, end = 10.dp, bottom = 10.dp)
                                        .graphicsLayer { scaleX = depthBias; scaleY = depthBias },
                                    shape = RoundedCornerShape(28.dp),
                                    color = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f),
                                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.22f)),
                                    shadowElevation = 4.dp
                                ) {}
                            }

                            // For the border colour, the swipe direction takes priority over the
                            // flip state once the swipe passes 15 percent of the threshold, which
                            // is 39 px.
                            val edgeTint = when {
                                // Alpha follows progress but never drops below 0.3. For example,
                                // progress 0.2 still gives 0.3, and 0.8 gives 0.8.
                                progress > 0.15f -> t20Emerald.copy(alpha = progress.coerceIn(0.3f, 1f))
                                progress < -0.15f -> t20Rose.copy(alpha = kotlin.math.abs(progress).coerceIn(0.3f, 1f))
                                // With no significant swipe, a flipped card shows a fixed emerald
                                // border and an unflipped card a faint indigo one.
                                isFlipped -> t20Emerald.copy(alpha = 0.65f)
                                else -> t20Indigo.copy(alpha = 0.35f)
                            }

                            // The top card. Its offset, tilt and flip come from swipeOffset and
                            // rotation; dragging moves it and tapping flips it.
                            Card(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(bottom = 16.dp)
                                    .offset {
                                        // The card follows the drag sideways and sinks slightly as
                                        // it moves; 200 px sideways gives 16 px down.
                                        IntOffset(
                                            x = swipeOffset.value.roundToInt(),
                                            y = (kotlin.math.abs(swipeOffset.value) * 0.08f).roundToInt()
                                        )
                                    }
                                    .graphicsLayer {
                                        // Turns the whole card around the vertical axis for the
                                        // flip, with rotation animating between 0 and 180.
                                        rotationY = rotation
                                        // The tilt grows with the drag; 280 px gives 10 degrees,
                                        // and a left drag tilts the other way.
                                        rotationZ = swipeOffset.value / 28f
                                        // cameraDistance is given in pixels, so scaling it by
                                        // density keeps the same perspective depth on screens of
                                        // different density.
                                        cameraDistance = 14f * density
                                    }
                                    .pointerInput(currentIndex) {
                                        // pointerInput is keyed on currentIndex, so the detector
                                        // restarts for each card and its callbacks capture the
                                        // current item. swipeOffset is likewise remembered per
                                        // index, so each card starts at zero offset.
                                        detectDragGestures(
                                            onDragEnd = {
                                                scope.launch {
                                                    // Released past the right threshold, the card slides
                                                    // to 260 px and is recorded as known, and then the
                                                    // offset snaps back.
                                                    if (swipeOffset.value > threshold) {
                                                        swipeOffset.animateTo(260f, tween(220))
                                                        recordDecision(item, true)
                                                        swipeOffset.snapTo(0f)
                                                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                                    } else if (swipeOffset.value < -threshold) {
                                                        // The mirror case on the left records the card as
                                                        // one to review again.
                                                        swipeOffset.animateTo(-260f, tween(220))
                                                        recordDecision(item, false)
                                                        swipeOffset.snapTo(0f)
                                                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                                    } else {
                                                        // Released within the threshold, the card springs
                                                        // back to the centre and no decision is made.
                                                        swipeOffset.animateTo(0f, spring(dampingRatio = 0.6f, stiffness = 400f))
                                                    }
                                                }
                                            },
                                            onDragCancel = {
                                                scope.launch {
                                                    // A cancelled drag always returns the card to the
                                                    // centre without a decision.
                                                    swipeOffset.animateTo(0f, spring(dampingRatio = 0.6f, stiffness = 400f))
                                                }
                                            },
                                            onDrag = { change, dragAmount ->
                                                change.consume()
                                                scope.launch {
                                                    // Each drag event adds its horizontal change to the
                                                    // current offset. The vertical change is ignored, so
                                                    // only sideways movement counts.
                                                    val nextX = swipeOffset.value + dragAmount.x
                                                    swipeOffset.snapTo(nextX)
                                                }
                                            }
                                        )
                                    }
                                    .clickable {
                                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                        // A tap toggles the flip target, and the animated rotation
                                        // follows it, so a second tap during a flip reverses it.
                                        isFlipped = !isFlipped
                                    },
                                shape = RoundedCornerShape(28.dp),
                                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                                elevation = CardDefaults.cardElevation(defaultElevation = 12.dp),
                                border = BorderStroke(2.dp, edgeTint)
                            ) {
                                // The background gradient changes tint at the halfway point of the
                                // flip, when the back face becomes visible.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(
                                            Brush.verticalGradient(
                                                if (rotation > 90f) {
                                                    listOf(
                                                        t20Emerald.copy(alpha = 0.12f),
                                                        MaterialTheme.colorScheme.surface
                                                    )
                                                } else {
                                                    listOf(
                                                        t20Indigo.copy(alpha = 0.10f),
                                                        MaterialTheme.colorScheme.surface
                                                    )
                                                }
                                            )
                                        )
                                        .padding(22.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The inner layer holds the face content. It shows the
                                    // question or the answer depending on which side of 90 degrees
                                    // rotation is on.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .graphicsLayer {
                                                // Past 90 degrees the outer layer shows the card
                                                // from behind, which mirrors its content. Turning
                                                // this inner layer a further 180 degrees cancels
                                                // that, so the answer reads the right way round.
                                                rotationY = if (rotation > 90f) 180f else 0f
                                                cameraDistance = 14f * density
                                            }
                                    ) {
                                        // Show the face that is turned toward the viewer
                                        if (rotation <= 90f) {
                                            // Face front side (Question)
                                            Column(
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .verticalScroll(rememberScrollState()),
                                                horizontalAlignment = Alignment.CenterHorizontally,
                                                verticalArrangement = Arrangement.SpaceBetween
                                            ) {
                                                Row(verticalAlignment = Alignment.CenterVertically) {
                                                    Surface(shape = CircleShape, color = t20Indigo.copy(alpha = 0.16f)) {
                                                        Icon(Icons.Default.TouchApp, null, modifier = Modifier.padding(4.dp).size(14.dp), tint = t20Indigo)
                                                    }
                                                    Spacer(Modifier.width(6.dp))
                                                    Text("ট্যাপ করে ফ্লিপ ও ক্লু দেখুন", fontSize = 11.sp, color = t20Indigo, fontWeight = FontWeight.Bold)
                                                }

                                                Column(
                                                    modifier = Modifier.fillMaxWidth(),
                                                    horizontalAlignment = Alignment.CenterHorizontally
                                                ) {
                                                    // Cards from daily_mock and live_exam sources get a
                                                    // rose badge; every other source, including chapter
                                                    // cards, uses indigo.
                                                    Surface(
                                                        shape = RoundedCornerShape(20.dp),
                                                        color = if (item.sourceType == "daily_mock" || item.sourceType == "live_exam") t20Rose.copy(alpha = 0.14f) else t20Indigo.copy(alpha = 0.12f),
                                                        border = BorderStroke(0.5.dp, (if (item.sourceType == "daily_mock" || item.sourceType == "live_exam") t20Rose else t20Indigo).copy(alpha = 0.35f))
                                                    ) {
                                                        Text(
                                                            text = item.sourceLabel,
                                                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                                            color = if (item.sourceType == "daily_mock" || item.sourceType == "live_exam") t20Rose else t20Indigo,
                                                            fontSize = 10.sp,
                                                            fontWeight = FontWeight.Bold,
                                                            textAlign = TextAlign.Center
                                                        )
                                                    }
                                                    Spacer(Modifier.height(14.dp))
                                                    // The question is passed to HtmlSmartText as stored
                                                    // in questionHtml, and the same renderer shows the
                                                    // explanation on the back.
                                                    HtmlSmartText(
                                                        content = item.questionHtml,
                                                        fontSize = 16.5.sp,
                                                        fontWeight = FontWeight.Bold,
                                                        textAlign = TextAlign.Center,
                                                        lineHeight = 24.sp,
                                                        color = MaterialTheme.colorScheme.onSurface
                                                    )
                                                }

                                                Surface(
                                                    shape = RoundedCornerShape(12.dp),
                                                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
                                                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)),
                                                    modifier = Modifier.fillMaxWidth()
                                                ) {
                                                    Text(
                                                        text = "💡 কুইক ক্লু: শুধু এই সঠিক অপশনটি মনে করে রাখুন",
                                                        modifier = Modifier.padding(12.dp),
                                                        textAlign = TextAlign.Center,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                        fontSize = 11.sp,
                                                        fontWeight = FontWeight.SemiBold
                                                    )
                                                }
                                            }
                                        } else {
                                            // Back side (Answer + Explanation)
                                            Column(
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .verticalScroll(rememberScrollState()),
                                                horizontalAlignment = Alignment.CenterHorizontally,
                                                verticalArrangement = Arrangement.Center
                                            ) {
                                                Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(32.dp), tint = t20Emerald)
                                                Spacer(Modifier.height(10.dp))

                                                // Only mistake cards are built with a
                                                // lastWrongAnswer, so the line is skipped for
                                                // chapter cards from subject mode.
                                                if (item.lastWrongAnswer != null) {
                                                    // The stored wrong answer goes through the same key
                                                    // mapping as the correct answer. A key that
                                                    // normalizes to "2" shows the second option's text
                                                    // with its letter.
                                                    Text("আপনার ভুল উত্তর ছিল: ${optionTextForKey(item, item.lastWrongAnswer)}", fontSize = 11.sp, color = t20Rose, fontWeight = FontWeight.Bold)
                                                    Spacer(Modifier.height(4.dp))
                                                }

                                                // The correct answer also goes through
                                                // optionTextForKey. A recognised option key becomes
                                                // the full option text, and any other value is shown
                                                // as stored.
                                                Text(optionTextForKey(item, item.correctAnswer), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center)

                                                Spacer(Modifier.height(14.dp))
                                                HorizontalDivider(modifier = Modifier.fillMaxWidth(0.6f), color = t20Emerald.copy(alpha = 0.3f))
                                                Spacer(Modifier.height(14.dp))

                                                Surface(
                                                    color = t20Emerald.copy(alpha = 0.10f),
                                                    shape = RoundedCornerShape(14.dp),
                                                    border = BorderStroke(1.dp, t20Emerald.copy(alpha = 0.3f))
                                                ) {
                                                    Column(modifier = Modifier.padding(12.dp)) {
                                                        Text("✨ সহজ ব্যাখ্যা", color = t20Emerald, fontWeight = FontWeight.ExtraBold, fontSize = 11.sp)
                                                        Spacer(Modifier.height(4.dp))
                                                        // A null or blank explanation is replaced with a
                                                        // fixed fallback message so the box is never empty.
                                                        HtmlSmartText(
                                                            content = item.explanationHtml?.takeIf { it.isNotBlank() } ?: "এক্সপ্ল্যানেশন ডেটা নেই, কিন্তু উপরের সঠিক উত্তরটি মুখস্থ রাখুন!",
                                                            fontSize = 13.5.sp,
                                                            lineHeight = 21.sp,
                                                            textAlign = TextAlign.Center,
                                                            color = MaterialTheme.colorScheme.onSurface
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Actionable manual buttons map to swipe right/left (big, easy to tap)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // "Wrong Answer" button (Swipe Left), on a darker base for a raised look
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(Color(0xFF9F1239))
                                    .padding(bottom = 4.dp)
                            ) {
                                // Takes the same path as a left swipe, but without the slide
                                // animation and the second haptic pulse.
                                Button(
                                    onClick = { recordDecision(item, false) },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(50.dp),
                                    shape = RoundedCornerShape(14.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = t20Rose)
                                ) {
                                    Icon(Icons.Default.ArrowBack, null, modifier = Modifier.size(18.dp))
                                    Spacer(Modifier.width(6.dp))
                                    Text("ভুল (আবার)", fontWeight = FontWeight.ExtraBold)
                                }
                            }

                            // "Right Answer" button (Swipe Right), on a darker base for a raised look
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(Color(0xFF047857))
                                    .padding(bottom = 4.dp)
                            ) {
                                // Takes the same path as a right swipe. Both buttons use the item
                                // read at the top of the study branch.
                                Button(
                                    onClick = { recordDecision(item, true) },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(50.dp),
                                    shape = RoundedCornerShape(14.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = t20Emerald)
                                ) {
                                    Text("সঠিক (জানি)", fontWeight = FontWeight.ExtraBold)
                                    Spacer(Modifier.width(6.dp))
                                    Icon(Icons.Default.ArrowForward, null, modifier = Modifier.size(18.dp))
                                }
                            }
                        }
                    }
                }
            }

            else -> {
                // The summary stage, which is also reached for any unknown stage value.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(24.dp)
                        .navigationBarsPadding(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier
                            .size(92.dp)
                            .shadow(16.dp, CircleShape)
                            .clip(CircleShape)
                            .background(Brush.linearGradient(listOf(t20Emerald, t20Indigo))),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.EmojiEvents, null, modifier = Modifier.size(48.dp), tint = Color.White)
                    }

                    Spacer(Modifier.height(16.dp))
                    Text("🎉 অসাধারণ প্র্যাকটিস!", fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
                    Spacer(Modifier.height(6.dp))
                    // The counts refer only to the last pass. After a review restart, deck.size is
                    // the size of that smaller review deck.
                    Text("মোট ${deck.size}টি কার্ডের মধ্যে ${masteredCount} টি জানা হয়ে গেছে এবং ${reviewAgainList.size}টি আবার রিভিশনের জন্য রাখা হয়েছে।", color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)

                    Spacer(Modifier.height(22.dp))

                    // The retry button appears only when some cards were marked for review.
                    if (reviewAgainList.isNotEmpty()) {
                        // Starts a new pass straight from the review list. It is shuffled whatever
                        // the shuffle setting, and the card limit is not applied. reviewAgainList
                        // is emptied so the new pass collects its own misses.
                        Button(
                            onClick = {
                                val restartDeck = reviewAgainList.shuffled()
                                deck = restartDeck
                                currentIndex = 0
                                isFlipped = false
                                masteredCount = 0
                                reviewAgainList = emptyList()
                                stage = "study"
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = t20Rose)
                        ) {
                            Icon(Icons.Default.Refresh, null)
                            Spacer(Modifier.width(6.dp))
                            Text("আবার ভুলগুলো রিভিশন দিন (${reviewAgainList.size} টি)", fontWeight = FontWeight.ExtraBold)
                        }
                        Spacer(Modifier.height(10.dp))
                    }

                    // Returns to setup with the previous choices intact; the next start builds a
                    // new deck.
                    OutlinedButton(
                        onClick = { stage = "setup" },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(14.dp)
                    ) {
                        Text("নতুন সেশন শুরু করুন", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * A selectable mode tile. When selected it gets a background tinted with the accent and a 2 dp
 * accent border; otherwise it gets the surface colour and a faint 1 dp outline. The whole card is
 * the click target, and the caller's weight modifier lets two tiles share a row equally.
 */
@Composable
private fun ModeBigCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    selected: Boolean,
    accent: Color,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) accent.copy(alpha = 0.13f) else MaterialTheme.colorScheme.surface
        ),
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) accent else MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Icon(icon, null, tint = accent, modifier = Modifier.size(24.dp))
            // The title is cut to one line with an ellipsis, while the subtitle below it may wrap.
            Text(title, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.5.sp)
        }
    }
}
