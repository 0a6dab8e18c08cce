/*
 * Callback that stores a chosen answer under the question's id in the shared selection map, unless
 * the test has been submitted.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import xyz.syrenix.app.data.local.ModelTestQuestionEntity

internal class AnswerSelectionHandler(
    private val selections: SnapshotStateMap<Int, String>,
    private val entity: ModelTestQuestionEntity,
    private val submitted: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(it: String) {
        // Answers are locked once the test has been submitted
        if (!submitted.value) {
            // Choosing again overwrites the earlier choice.
            selections[entity.id] = it
        }
    }
}
