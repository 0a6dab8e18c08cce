/*
 * Renders the multiple-choice question at a list index as an McqCardItem. The card is given the
 * question, four answers labelled "1" to "4", the correct answer and explanation, the current pick
 * and the submitted flag.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import xyz.syrenix.app.data.local.McqQuestionEntity

internal class McqItemContent(
    private val items: List<McqQuestionEntity>,
    private val selections: SnapshotStateMap<Int, String>,
    private val submitted: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) = items[index].run {
        McqCardItem(
            index + 1,
            question,
            listOf("1" to answer1, "2" to answer2, "3" to answer3, "4" to answer4),
            correctAnswer,
            explanation,
            selections[id],
            submitted.value,
            false,
            remember(this) { McqSelectionHandler(selections, this, submitted) },
        )
    }
}
