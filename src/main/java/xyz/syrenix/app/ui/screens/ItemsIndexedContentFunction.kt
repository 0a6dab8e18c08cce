/*
 * Renders one lazy-list row. It casts the item at the given position to a question entity and
 * pairs its four answers with keys "1" to "4". It then reads the shared selection and submission
 * state and hands everything to McqCardItem.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import xyz.syrenix.app.data.local.ModelTestQuestionEntity

class ItemsIndexedContentFunction(
    private val items: List<*>,
    private val selections: SnapshotStateMap<Int, String>,
    private val submitted: MutableState<Boolean>
) {

    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // Any item that is not a question entity throws here.
        val entity = items[i] as ModelTestQuestionEntity
        // Numbering shown is one-based, so position 0 shows as 1.
        val index = i + 1
        val question = entity.question
        val options = listOf(
            "1" to entity.answer1,
            "2" to entity.answer2,
            "3" to entity.answer3,
            "4" to entity.answer4
        )
        val correctAnswer = entity.correctAnswer
        val explanation = entity.explanation
        val selectedAnswer = selections[entity.id]
        val isSubmitted = submitted.value
        // Remembered per entity, so the same handler is kept across recompositions.
        val onAnswerSelected = remember(entity) {
            AnswerSelectionHandler(selections, entity, submitted)
        }

        McqCardItem(
            index = index,
            question = question,
            options = options,
            correctAnswer = correctAnswer,
            explanation = explanation,
            selectedAnswer = selectedAnswer,
            isSubmitted = isSubmitted,
            false,
            onAnswerSelected = onAnswerSelected
        )
    }
}
