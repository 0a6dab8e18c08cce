/*
 * Records a chosen key as one question's answer when invoked, so it can serve as a () -> Unit
 * callback.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import xyz.syrenix.app.data.local.McqQuestionEntity

class SelectAnswerAction(
    private val answers: SnapshotStateMap<Int, String>,
    private val question: McqQuestionEntity,
    private val key: String
) : Function0<Unit> {

    /**
     * The map is keyed by question id, so a later pick replaces the earlier one.
     */
    override fun invoke() { answers[question.id] = key }

}
