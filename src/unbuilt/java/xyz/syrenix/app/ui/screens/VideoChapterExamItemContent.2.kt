package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.theme.t20Emerald
import xyz.syrenix.app.ui.theme.t20Rose

@Composable
private fun VideoChapterExamItem(
    item: McqQuestionEntity,
    index: Int,
    answers: Map<String, String?>
) {
    // A missing id and a null value both read as unanswered.
    val selected = answers[item.id]
    
    // Compare answers by their normalized option keys
    val normalizedSelected = OfflineSyncStore.normalizeOptionKey(selected)
    val normalizedCorrect = OfflineSyncStore.normalizeOptionKey(item.correctAnswer)
    
    // The null check stops an unanswered item from matching a correct key that also normalizes to
    // null, so unanswered always counts as wrong.
    val isCorrect = normalizedSelected != null && normalizedSelected == normalizedCorrect

    Card(
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, if (isCorrect) {
            // Unanswered items share the rose border with wrong ones.
            t20Emerald.copy(alpha = 0.4f)
        } else t20Rose.copy(alpha = 0.35f))
    ) {
    }
}
