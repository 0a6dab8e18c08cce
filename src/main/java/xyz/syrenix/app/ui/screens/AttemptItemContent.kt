/*
 * Renders one row of a lazy list of attempted MCQ questions. invoke takes the question at index i,
 * looks up the user's attempt by the question's id, builds a labelled correct-answer string, and
 * shows AttemptCardContent inside a card with 16 dp rounded corners and an accent border at 30%
 * opacity. The attempt is null when the map has no entry for that id or stores null, and is passed
 * on as it is.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.UserAttemptEntity
import xyz.syrenix.app.data.sync.OfflineSyncStore

internal class AttemptItemContent(
    private val items: List<McqQuestionEntity>,
    private val attemptMap: Map<Int, UserAttemptEntity?>,
    private val accent: Color,
    private val status: String,
) {

    @Composable
    operator fun invoke(_this: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this access throws.
        val question = items[i]
        val attempt = attemptMap[question.id]
        // Labels the correct option with its Bengali letter, or falls back to the raw answer
        val correctText = when (OfflineSyncStore.normalizeOptionKey(question.correctAnswer)) {
            "1" -> "ক) " + question.answer1
            "2" -> "খ) " + question.answer2
            "3" -> "গ) " + question.answer3
            "4" -> "ঘ) " + question.answer4
            else -> question.correctAnswer
        }
        Card(
            shape = RoundedCornerShape(16.dp),
            border = BorderStroke(1.dp, accent.copy(alpha = 0.3f)),
            content = { AttemptCardContent(question, status, attempt, correctText)(this) },
        )
    }
}
