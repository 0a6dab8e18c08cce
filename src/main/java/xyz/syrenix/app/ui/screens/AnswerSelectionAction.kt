/*
 * Returns a click callback that stores the chosen option key under the question's id, replacing
 * any earlier choice for that question.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.local.McqQuestionEntity

internal fun answerSelectionAction(
    question: McqQuestionEntity,
    key: String,
    answers: MutableState<Map<Int, String>>,
): () -> Unit = {
        answers.value = answers.value + (question.id to key)
}
