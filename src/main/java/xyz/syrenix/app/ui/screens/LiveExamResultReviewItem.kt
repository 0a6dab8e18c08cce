/*
 * Builds the result review screen's list items: a score card for the attempt and a row per
 * answered question. LiveExamResultScoreCard is a lambda that closes over the attempt summary, the
 * result response and the question count, and returns item content whose colours all come from the
 * attempt's passed flag. LiveExamResultReviewItem holds the question list, the shared favourite
 * map, the network scope and API, and the correction callback; each call renders the question at
 * one index. Favourite taps and correction taps leave this file through onSaveFavourite and
 * onOpenCorrection.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.remote.LiveExamAttemptSummaryDto
import xyz.syrenix.app.data.remote.LiveExamCorrectionHintDto
import xyz.syrenix.app.data.remote.LiveExamResultQuestionDto
import xyz.syrenix.app.data.remote.LiveExamResultResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

// Score card at the top of the result review, tinted by pass/fail. (The question row below shares
// the first commit's name LiveExamResultReviewItem, so the card goes by LiveExamResultScoreCard.)
internal val LiveExamResultScoreCard =
    { att: LiveExamAttemptSummaryDto, r: LiveExamResultResponse, totalQ: Int ->
        val content: @Composable LazyItemScope.() -> Unit = {
            val tint = if (att.passed) T20Emerald else T20Rose
            Card(
                shape = RoundedCornerShape(18.dp),
                colors =
                    CardDefaults.cardColors(
                        containerColor = tint.copy(alpha = 0.12f),
                    ),
                border = BorderStroke(1.5.dp, tint),
            ) {
                // The label and score sit on the left and the status badge on the right, with
                // SpaceBetween pushing them to opposite edges of the full-width card.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(18.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            text = "\u099a\u09c2\u09dc\u09be\u09a8\u09cd\u09a4 \u09a8\u09ae\u09cd\u09ac\u09b0 (Final Score)",
                            color = tint,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale, and "%.2f" always shows two decimals, so a score of 7.5 becomes
                        // "7.50".
                        val scoreText = String.format(Locale.US, "%.2f", (att.score))
                        // The total falls back to the question count only when the exam or its
                        // marks is null; for example, with no exam data and 20 questions this
                        // shows "7.50 / 20".
                        Text(
                            text = "${scoreText} / ${r.exam?.marks ?: totalQ}",
                            color = tint,
                            fontWeight = FontWeight.Black,
                            style = MaterialTheme.typography.headlineMedium,
                        )
                    }
                    // A 99.dp corner radius is larger than half the badge height, so the badge
                    // gets fully rounded pill ends.
                    Surface(shape = RoundedCornerShape(99.dp), color = tint) {
                        Text(
                            text = if (att.passed) "PASSED ✓" else "FAILED",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            color = Color.White,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                }
            }
        }
        content
    }

/**
 * Constructed once with the whole question list and shared state, then invoked per lazy-list index
 * so every row reuses the same map, scope and callbacks.
 */
internal class LiveExamResultReviewItem(
    private val items: List<LiveExamResultQuestionDto>,
    private val favState: SnapshotStateMap<Int, Boolean>,
    private val r: LiveExamResultResponse,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val api: T20ApiService,
    private val onOpenCorrection: (LiveExamCorrectionHintDto) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val q = items[index]
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Null text fields become empty strings, so the card always gets four options keyed
            // "1" to "4" and a non-null correct answer; the literal true and the empty first
            // callback fix the card in its reviewed state.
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
                    // The handler gets the same favState map that the card's favourite flag is
                    // read from, together with the question, the online flag and the scope and API
                    // for any network call.
                    onSaveFavourite(r, isOnline, favState, q, scope, api)
                },
            )
            // The amber hint box appears only for questions that carry a correction, and tapping
            // anywhere on it hands that hint to onOpenCorrection.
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
