/*
 * Lays out one answered MCQ as a padded column. The question and the explanation go through
 * RichContentView, while the given and correct answers are single coloured lines.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.UserAttemptEntity
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.components.plainTextPreview
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Body of one attempted MCQ: the question, the answer given (for a wrong attempt), the correct
 * answer (already labelled by the caller) and the explanation.
 */
internal class AttemptCardContent(
    private val question: McqQuestionEntity,
    private val status: String,
    private val attempt: UserAttemptEntity?,
    private val correctText: String,
) {

    /**
     * Takes a ColumnScope so the caller can write AttemptCardContent(...)(this) inside a card; the
     * scope itself is not used.
     */
    @Composable
    operator fun invoke(_this: ColumnScope) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            RichContentView(html = question.question, fontSize = 15f)
            // The given answer shows only for a wrong attempt with a non-blank selection.
            if (status == "wrong" && !attempt?.selectedAnswer.isNullOrBlank()) {
                // The stored selection is normalised to an option key. Keys 1 to 4 become that
                // option's letter label and text, and anything else is shown as stored.
                val given = when (OfflineSyncStore.normalizeOptionKey(attempt?.selectedAnswer)) {
                    "1" -> "ক) " + question.answer1
                    "2" -> "খ) " + question.answer2
                    "3" -> "গ) " + question.answer3
                    "4" -> "ঘ) " + question.answer4
                    else -> attempt?.selectedAnswer.orEmpty()
                }
                Text(
                    text = "❌ আপনার উত্তর: " + plainTextPreview(given),
                    color = T20Rose,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The correct-answer line always shows, using correctText exactly as the caller built
            // it.
            Text(
                text = "✅ সঠিক উত্তর: " + plainTextPreview(correctText),
                color = T20Emerald,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // The explanation is rendered only when present, a size smaller than the question.
            if (!question.explanation.isNullOrBlank()) {
                RichContentView(html = question.explanation, fontSize = 13f)
            }
        }
    }
}
