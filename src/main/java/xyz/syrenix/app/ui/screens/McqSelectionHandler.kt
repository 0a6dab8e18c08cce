package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import xyz.syrenix.app.data.local.McqQuestionEntity

/**
 * AnswerSelectionHandler for an MCQ: the pick is keyed by the question's id, so a second pick
 * replaces the first, and nothing changes once the test is submitted.
 */
internal class McqSelectionHandler(
    private val selections: SnapshotStateMap<Int, String>,
    private val mcq: McqQuestionEntity,
    private val submitted: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(it: String) {
        if (!submitted.value) {
            selections[mcq.id] = it
        }
    }
}
