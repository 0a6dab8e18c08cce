/*
 * Renders one question row of a lazy list. It takes the question from items[i], its chosen answer
 * from sessionSelections by question id, and its bookmark flag from attemptMap. It passes these to
 * McqCardItem with click handlers built by answerSelectHandler and answerResetHandler. The
 * exam-mode and submitted flags are shared state that decide when answers lock.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.UserAttemptEntity
import xyz.syrenix.app.data.sync.SyncRepository

@Composable
internal fun LazyItemScope.McqCardEntry(
    i: Int,
    items: List<McqQuestionEntity>,
    sessionSelections: SnapshotStateMap<Int, String>,
    attemptMap: Map<Int, UserAttemptEntity?>,
    scope: CoroutineScope,
    syncRepository: SyncRepository,
    isExamMode: MutableState<Boolean>,
    examSubmitted: MutableState<Boolean>
) {
    val mcq = items[i]
    // Null means this question has no answer yet in the current session.
    val selected = sessionSelections[mcq.id]
    // In exam mode answers stay open until the exam is submitted; otherwise they lock once chosen.
    val locked = if (isExamMode.value) {
        examSubmitted.value
    } else selected != null
    // A missing entry or a null attempt both count as not bookmarked.
    val bookmarked = attemptMap[mcq.id]?.bookmarked == true
    // Shown numbering starts at 1, so i = 0 displays as 1. Options are keyed "1" to "4".
    McqCardItem(
        index = i + 1,
        question = mcq.question,
        options = listOf("1" to mcq.answer1, "2" to mcq.answer2, "3" to mcq.answer3, "4" to mcq.answer4),
        correctAnswer = mcq.correctAnswer,
        explanation = mcq.explanation,
        selectedAnswer = selected,
        isSubmitted = locked,
        bookmarked = bookmarked,
        onAnswerSelected = answerSelectHandler(selected, sessionSelections, mcq, scope, isExamMode, examSubmitted, syncRepository),
        onToggleBookmark = answerResetHandler(scope, syncRepository, mcq),
    )
}
