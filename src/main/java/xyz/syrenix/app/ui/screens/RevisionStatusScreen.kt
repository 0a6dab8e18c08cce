/*
 * Lists practised MCQs by their last recorded status and, for "wrong", adds active mistake cards.
 * Attempts are observed by status, then their question ids are resolved to stored MCQs in a
 * `LaunchedEffect`. Mistake cards come from their own flow, which is empty for every status except
 * "wrong". The title and accent colour depend on the status. When both lists are empty an
 * empty-state card appears; otherwise a flashcard button sits above the question rows and then the
 * card rows.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkAdded
import androidx.compose.material.icons.filled.Style
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.flowOf
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * The practised MCQs whose last answer has one status ("wrong", "correct", "skipped", the values
 * recordMcqAttempt stores). The wrong list also shows the mistake cards not yet mastered from
 * question banks, model tests, live exams and mocks.
 */
@Composable
fun RevisionStatusScreen(
    status: String,
    dao: T20Dao,
    onBack: () -> Unit,
    onOpenFlashcards: () -> Unit,
) {
    // Keyed on `status`, so switching lists builds a new query flow.
    val attempts by remember(status) { dao.observeMcqAttemptsByStatus(status) }.collectAsState(initial = emptyList())
    val cards by remember(status) {
        // For statuses other than "wrong", a single-emission empty flow keeps `cards` empty.
        if (status == "wrong") dao.observeActiveMistakeCards() else flowOf(emptyList())
    }.collectAsState(initial = emptyList())

    // Filled only by the effect below, so it can lag one load behind `attempts`.
    var questions by remember { mutableStateOf<List<McqQuestionEntity>>(emptyList()) }
    // Each new `attempts` list cancels any running load and fetches again.
    LaunchedEffect(attempts) {
        val ids = attempts.map { it.questionId }
        // An empty id list skips the query. Attempts whose MCQ is not stored produce no row: 5
        // attempts with 4 stored questions give 4 rows.
        questions = if (ids.isEmpty()) emptyList() else dao.getMcqsByIds(ids)
    }
    // With duplicate question ids, `associateBy` keeps the last attempt for each.
    val attemptMap = remember(attempts) { attempts.associateBy { it.questionId } }

    // An unknown status shows its raw text as the title, with indigo as the accent.
    val (title, accent) = when (status) {
        "correct" -> "সঠিক উত্তরসমূহ" to T20Emerald
        "wrong" -> "ভুল উত্তর রিভিশন" to T20Rose
        "skipped" -> "স্কিপ করা প্রশ্ন" to Color(0xFF84CC16)
        else -> status to T20Indigo
    }
    // `total` counts rows actually shown, not attempts.
    val total = questions.size + cards.size

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(title = title, subtitle = "${total}টি প্রশ্ন", onBack = onBack)
        // The empty state still offers the flashcard action.
        if (total == 0) {
            T20EmptyStateCard(
                title = "এই তালিকায় কোনো প্রশ্ন নেই",
                message = "যেকোনো অধ্যায়ে MCQ অনুশীলন করলে উত্তর অনুযায়ী প্রশ্নগুলো এখানে জমা হবে।",
                icon = Icons.Default.BookmarkAdded,
                actionLabel = "ফ্ল্যাশকার্ড খুলুন",
                onAction = onOpenFlashcards,
                modifier = Modifier.padding(16.dp),
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    Button(
                        onClick = onOpenFlashcards,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accent),
                    ) {
                        Icon(Icons.Default.Style, null)
                        Spacer(Modifier.width(6.dp))
                        Text("ফ্ল্যাশকার্ডে রিভিশন দিন", fontWeight = FontWeight.ExtraBold)
                    }
                }
                // The "q_" and "c_" prefixes keep question keys and card keys apart even when an
                // id equals a `cardKey`.
                items(questions.size, key = { "q_${questions[it].id}" }, itemContent = { AttemptItemContent(questions, attemptMap, accent, status)(this, it) })
                // Mistake cards are listed after all question rows.
                items(cards.size, key = { "c_${cards[it].cardKey}" }, itemContent = { MistakeItemContent(cards)(this, it) })
            }
        }
    }
}
