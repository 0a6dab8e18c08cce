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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import xyz.syrenix.app.data.remote.LiveExamAttemptSummaryDto
import xyz.syrenix.app.data.remote.LiveExamResultResponse
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

// Score card at the top of the result review, tinted by pass/fail.
@Suppress("unused")
private val LiveExamResultReviewItem =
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
                // SpaceBetween keeps the score at the start and the status chip at the end.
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
                        // Locale.US keeps the decimal point a '.' on any device locale; a score of
                        // 7.5 shows as "7.50".
                        val scoreText = String.format(Locale.US, "%.2f", (att.score))
                        // The denominator falls back to the question count when the exam or its
                        // marks is null, e.g. "7.50 / 10" for ten questions.
                        Text(
                            text = "${scoreText} / ${r.exam?.marks ?: totalQ}",
                            color = tint,
                            fontWeight = FontWeight.Black,
                            style = MaterialTheme.typography.headlineMedium,
                        )
                    }
                    // A 99.dp radius exceeds half the chip's height, so the corners round into a
                    // pill.
                    Surface(shape = RoundedCornerShape(99.dp), color = tint) {
                        // The label reads the same passed flag as the card tint, so its text and
                        // colour always agree.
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
