package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.remote.LiveExamCorrectionHintDto
import xyz.syrenix.app.data.remote.LiveExamResultQuestionDto
import xyz.syrenix.app.data.remote.LiveExamResultResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.ui.theme.T20Amber

/**
 * Renders one question row of a live exam result list, called with the lazy item scope and the row
 * index.
 */
private class LiveExamResultReviewItem(
    private val items: List<LiveExamResultQuestionDto>,
    private val favState: SnapshotStateMap<Int, Boolean>,
    private val r: LiveExamResultResponse,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val api: T20ApiService,
    private val onOpenCorrection: (LiveExamCorrectionHintDto) -> Unit,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be below items.size, so the list's item count has to come from the same
        // items.
        val q = items[index]
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The shown number is 1-based, so index 0 displays as question 1. Null text becomes
            // empty strings, so the card always gets four options keyed "1" to "4".
            McqCardItem(
                index + 1,
                q.question ?: "",
                listOf(
                    "1" to (q.answer1 ?: ""), "2" to (q.answer2 ?: ""),
                    "3" to (q.answer3 ?: ""), "4" to (q.answer4 ?: ""),
                ),
                q.correctAnswer ?: "",
                q.explanation,
                q.selectedAnswer,
                true,
                // Locally toggled state takes precedence over the server flag.
                favState[q.id] ?: q.isFavourite,
                {},
                {
                    // The shared favState is passed along so the row reflects the toggle without a
                    // reload.
                    onSaveFavourite(r, isOnline, favState, q, scope, api)
                },
            )
            // The hint card appears only when the server sent a correction, and tapping it hands
            // that hint to onOpenCorrection.
            q.correction?.let { hint ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = T20Amber.copy(alpha = 0.14f),
                    border = BorderStroke(1.dp, T20Amber),
                    onClick = { onOpenCorrection(hint) },
                ) {
                    LiveExamCorrectionHintContent(hint)
                }
            }
        }
    }
}
