/*
 * Practises one question bank from local data and locks each question at its first pick.
 * `selections` maps question id to the picked option key. It lives only in memory and is reset
 * when `qbId` changes. On a first pick the bank question is copied into an `McqQuestionEntity` and
 * handed to `recordMcqMistakes` under the "qb" source, labelled with the bank name, on the
 * composition's coroutine scope. The header shows how many questions have been answered.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.QuestionBankEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20TopBar

/**
 * A bank's questions: each locks at the first pick and then shows the right answer and the
 * explanation. A wrong pick is kept as a "qb" mistake card for the revision deck.
 */
@Composable
fun QuestionBankPracticeScreen(qbId: Int, dao: T20Dao, onBack: () -> Unit) {
    // Coroutines launched from this scope are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // The bank is null until the lookup returns, so the title falls back to the generic label.
    val bank by produceState<QuestionBankEntity?>(null, qbId) { value = dao.getQuestionBank(qbId) }
    // Keyed on `qbId`, so a new bank gets a new flow while recomposition keeps the same one.
    val questions by remember(qbId) { dao.observeQuestionBankQuestions(qbId) }.collectAsState(initial = emptyList())
    // This is plain `remember`, not `rememberSaveable`, so picks are lost when the activity is
    // recreated.
    val selections = remember(qbId) { mutableStateMapOf<Int, String>() }

    Column(Modifier.fillMaxSize()) {
        // `selections.size` counts answered questions, since each question holds at most one
        // entry.
        T20TopBar(
            bank?.name ?: "প্রশ্নব্যাংক",
            "${questions.size}টি প্রশ্ন • উত্তর ${selections.size}টি",
            onBack = onBack
        )
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // This card also shows briefly before the first emission of the questions flow.
            if (questions.isEmpty()) {
                item {
                    T20EmptyStateCard(
                        title = "কোনো প্রশ্ন নেই",
                        message = "এই প্রশ্নব্যাংকের প্রশ্ন অফলাইনে সেভ নেই। সিঙ্ক করে আবার দেখুন।",
                        icon = Icons.Default.LibraryBooks,
                        actionLabel = "ফিরে যান",
                        onAction = onBack
                    )
                }
            }
            // The displayed number is the position plus one, not the question id.
            itemsIndexed(questions, key = { _, q -> q.id }) { i, q ->
                val selected = selections[q.id]
                // The question text falls back from question to html to title, then to an empty
                // string. Options always carry the keys "1" to "4".
                McqCardItem(
                    index = i + 1,
                    question = q.question ?: q.html ?: q.title ?: "",
                    options = listOf("1" to (q.answer1 ?: ""), "2" to (q.answer2 ?: ""), "3" to (q.answer3 ?: ""), "4" to (q.answer4 ?: "")),
                    correctAnswer = OfflineSyncStore.normalizeOptionKey(q.correctAnswer) ?: "",
                    explanation = q.explanation,
                    selectedAnswer = selected,
                    isSubmitted = selected != null,
                    onAnswerSelected = { key ->
                        if (selections[q.id] == null) {
                            // The pick is stored before launching, and the null check above it
                            // means later taps neither change the pick nor record again.
                            selections[q.id] = key
                            // Fields are passed by position, so their order must follow
                            // `McqQuestionEntity`'s constructor. The text falls back only to html
                            // here, unlike the display.
                            val asMcq = McqQuestionEntity(
                                q.id, q.question ?: q.html ?: "", q.answer1 ?: "", q.answer2 ?: "", q.answer3 ?: "",
                                q.answer4 ?: "", q.correctAnswer ?: "", q.explanation, 0, q.updatedAt
                            )
                            scope.launch {
                                // Every first pick is passed, right or wrong, with an answer map
                                // holding just this question. Which picks become cards is decided
                                // inside `recordMcqMistakes`. The bank name may still be null
                                // here.
                                OfflineSyncStore.recordMcqMistakes(dao, "qb", bank?.name ?: "প্রশ্নব্যাংক", listOf(asMcq), mapOf(q.id to key))
                            }
                        }
                    }
                )
            }
        }
    }
}
