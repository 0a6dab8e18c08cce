package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import xyz.syrenix.app.data.remote.LiveExamQuestionDto

/**
 * Stores the answer given for a question, keyed by the question id.
 */
internal class QuestionAnswerChangeHandler(
    private val sessionAnswers: SnapshotStateMap<String, String>,
    private val q: LiveExamQuestionDto,
) : (String) -> Unit {
    override fun invoke(selected: String) {
        // Keys are the id's string form; a later selection replaces the earlier answer for that
        // question.
        sessionAnswers[q.id.toString()] = selected
    }
}
