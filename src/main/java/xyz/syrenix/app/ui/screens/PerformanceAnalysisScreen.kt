/*
 * Builds an accuracy report from five observed DAO flows: attempts, chapters, subjects, recent
 * study logs and active mistake cards. Attempts with status correct or wrong feed the overall row
 * and the per-subject and per-chapter rows. Each of these is an AccuracyRow, sorted lowest percent
 * first. Skipped attempts are only counted. The study logs give a separate daily tally that is
 * never merged with the attempts. The status buttons and the flashcard button leave this screen
 * through the callbacks.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20SurfaceCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

/** Right and wrong answers of one subject or chapter; skipped questions count for neither. */
internal data class AccuracyRow(val name: String, val correct: Int, val wrong: Int) {
    /**
     * The denominator of percent. For example, 2 correct and 1 wrong give 3 answered and
     * Math.round(66.67) = 67%.
     */
    val answered: Int get() = correct + wrong
    /** Rounded percentage of right answers, 0 when nothing was answered. */
    val percent: Int get() = if (answered == 0) 0 else Math.round(correct * 100f / answered)
}

/**
 * Accuracy from the stored chapter-practice attempts (the last answer per question), grouped by
 * subject and by chapter with the weakest first, and the answers counted in the recent study logs
 * (every answer of a day, repeats included).
 */
@Composable
fun PerformanceAnalysisScreen(
    dao: T20Dao,
    onBack: () -> Unit,
    onOpenFlashcards: () -> Unit,
    onOpenRevisionStatus: (String) -> Unit,
) {
    // Each flow is created once for the composition and starts as an empty list.
    val attempts by remember { dao.observeMcqAttempts() }.collectAsState(initial = emptyList())
    val chapters by remember { dao.observeAllChapters() }.collectAsState(initial = emptyList())
    val subjects by remember { dao.observeAllSubjects() }.collectAsState(initial = emptyList())
    val logs by remember { dao.observeRecentStudyLogs() }.collectAsState(initial = emptyList())
    val openCards by remember { dao.observeActiveMistakeCards() }.collectAsState(initial = emptyList())

    // Recomputed only when the attempts list emits; any status other than correct or wrong is left
    // out of every accuracy figure.
    val answered = remember(attempts) { attempts.filter { it.status == "correct" || it.status == "wrong" } }
    // The name is left empty because this row is shown only through its counts and percent.
    val overall = AccuracyRow("", answered.count { it.status == "correct" }, answered.count { it.status == "wrong" })
    // Counted over all attempts, not over answered, because skipped attempts were filtered out
    // above.
    val skipped = attempts.count { it.status == "skipped" }
    // Groups the answered attempts by chapter. An id missing from the chapters list gets a label
    // built from the id itself. The sort puts the lowest percent first and breaks ties by more
    // answers, so two chapters at 40% with 10 and 5 answers appear in that order.
    val chapterRows = remember(answered, chapters) {
        val chapterMap = chapters.associateBy { it.id }
        answered.groupBy { it.chapterId }.map { (chapterId, list) ->
            AccuracyRow(chapterMap[chapterId]?.name ?: "অধ্যায় $chapterId", list.count { it.status == "correct" }, list.count { it.status == "wrong" })
        }.sortedWith(compareBy<AccuracyRow> { it.percent }.thenByDescending { it.answered })
    }
    // Attempts are grouped by the subject of their chapter. If the chapter is not in the chapters
    // list, its key is 0 and it falls into the fallback group, unless a subject with id 0 exists.
    // The sort rule matches the chapter rows.
    val subjectRows = remember(answered, chapters, subjects) {
        val subjectOfChapter = chapters.associate { it.id to it.subjectId }
        val subjectMap = subjects.associateBy { it.id }
        // Several chapters of one subject collapse into a single group here, so a subject row sums
        // all of its chapters' attempts.
        answered.groupBy { subjectOfChapter[it.chapterId] ?: 0 }.map { (subjectId, list) ->
            AccuracyRow(subjectMap[subjectId]?.name ?: "অন্যান্য", list.count { it.status == "correct" }, list.count { it.status == "wrong" })
        }.sortedWith(compareBy<AccuracyRow> { it.percent }.thenByDescending { it.answered })
    }
    // Each day's wrong count is solved minus correct. For example, logs of 10/7 and 5/5 give 12
    // correct, 3 wrong and 80%.
    val logTotal = AccuracyRow("", logs.sumOf { it.correctCount }, logs.sumOf { it.solvedCount - it.correctCount })

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(title = "📊 পারফরম্যান্স অ্যানালাইসিস", subtitle = "বিষয় ও অধ্যায়ভিত্তিক নির্ভুলতা", onBack = onBack)
        // The empty card shows only when both sources are empty; return@Column skips the rest of
        // the column, so no list is built.
        if (attempts.isEmpty() && logs.isEmpty()) {
            T20EmptyStateCard(
                title = "এখনো কোনো অনুশীলন নেই",
                message = "যেকোনো অধ্যায়ে MCQ অনুশীলন করলে এখানে আপনার নির্ভুলতা ও দুর্বল অধ্যায় দেখা যাবে।",
                icon = Icons.Default.TrendingUp,
                actionLabel = "ফ্ল্যাশকার্ড খুলুন",
                onAction = onOpenFlashcards,
                modifier = Modifier.padding(16.dp),
            )
            return@Column
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                T20SurfaceCard {
                    Text("সার্বিক নির্ভুলতা: ${overall.percent}%", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                    Text("${overall.answered}টি উত্তরের মধ্যে ${overall.correct}টি সঠিক", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    Row(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The three buttons share the row equally through weight(1f); each passes
                        // its status string to onOpenRevisionStatus.
                        StatusButton("সঠিক ${overall.correct}", T20Emerald, Modifier.weight(1f)) { onOpenRevisionStatus("correct") }
                        StatusButton("ভুল ${overall.wrong}", T20Rose, Modifier.weight(1f)) { onOpenRevisionStatus("wrong") }
                        // The skipped button uses a literal color instead of a theme color.
                        StatusButton("স্কিপ $skipped", Color(0xFF84CC16), Modifier.weight(1f)) { onOpenRevisionStatus("skipped") }
                    }
                }
            }
            if (logs.isNotEmpty()) {
                item {
                    T20SurfaceCard {
                        Text("স্টাডি লগ (${logs.size} দিন): ${logTotal.answered}টি সমাধান, নির্ভুলতা ${logTotal.percent}%", fontWeight = FontWeight.ExtraBold)
                        // Shows at most the first seven logs in the order the flow delivers them,
                        // while the header counts and totals every log.
                        logs.take(7).forEach { log ->
                            val day = AccuracyRow(log.dateStr, log.correctCount, log.solvedCount - log.correctCount)
                            Text("${day.name}: ${day.correct}/${day.answered} সঠিক (${day.percent}%)", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
            // Each section header is added only when it has rows, so an empty group leaves no
            // header behind.
            if (subjectRows.isNotEmpty()) {
                item { Text("বিষয়ভিত্তিক নির্ভুলতা", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall) }
                items(subjectRows) { AccuracyBar(it) }
            }
            if (chapterRows.isNotEmpty()) {
                item { Text("অধ্যায়ভিত্তিক (দুর্বলগুলো আগে)", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall) }
                items(chapterRows) { AccuracyBar(it) }
            }
            item {
                Button(
                    onClick = onOpenFlashcards,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = T20Indigo),
                ) {
                    // The count adds the wrong attempts to the number of active mistake cards.
                    Text("ফ্ল্যাশকার্ডে ভুলগুলো রিভিশন দিন (${overall.wrong + openCards.size})", fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}

/** One subject or chapter: name, share of right answers and a bar (green from 80%, amber from 50%). */
@Composable
private fun AccuracyBar(row: AccuracyRow) {
    // The thresholds are inclusive: 80 is green, 79 and 50 are amber, 49 is rose.
    val color = when {
        row.percent >= 80 -> T20Emerald
        row.percent >= 50 -> T20Amber
        else -> T20Rose
    }
    T20SurfaceCard {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(row.name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text("${row.percent}% (${row.correct}/${row.answered})", color = color, fontWeight = FontWeight.ExtraBold)
        }
        // Converts the 0 to 100 percent into the 0 to 1 progress the indicator takes, for example
        // 67 gives 0.67.
        LinearProgressIndicator(
            progress = { row.percent / 100f },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(8.dp).clip(RoundedCornerShape(6.dp)),
            color = color,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
    }
}

/**
 * An outlined button with a one-line colored label. The caller passes the modifier so the three
 * buttons can split the row with weight.
 */
@Composable
private fun StatusButton(label: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(12.dp)) {
        Text(label, color = color, fontWeight = FontWeight.Bold, fontSize = 12.sp, maxLines = 1)
    }
}
