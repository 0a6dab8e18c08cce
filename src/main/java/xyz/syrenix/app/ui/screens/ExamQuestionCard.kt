/*
 * Shows one multiple-choice exam question as a card with a position header, the question body and
 * up to four tappable option rows. Tapping a row does not change anything inside the card. It
 * writes the option key into the shared answers map under the question's id. The highlighted row
 * comes from the picked key the caller passes in, so the highlight follows taps only when the
 * caller derives picked from that same map.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.theme.T20Indigo

/**
 * idx is the zero-based position used only for the header, questions is read only for its size,
 * and picked is the option key of the current choice for this question, or null when none is
 * chosen.
 */
private class ExamQuestionCard(
    private val idx: Int,
    private val q: McqQuestionEntity,
    private val questions: MutableState<List<McqQuestionEntity>>,
    private val picked: String?,
    private val answers: MutableState<Map<Int, String>>
) {
    @Composable
    fun Content() {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The header counts from one, so idx 0 in a list of 10 questions shows 1 / 10.
            Text(
                "প্রশ্ন ${idx + 1} / ${questions.value.size}",
                color = T20Indigo,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
            RichContentView(html = q.question.orEmpty(), fontSize = 15f)
            // Keys a to d are tied to fixed answer slots, and a null or blank answer is skipped
            // without shifting the keys: if answer2 is blank, the rows shown are a, c and d.
            listOf("a" to q.answer1, "b" to q.answer2, "c" to q.answer3, "d" to q.answer4)
                .forEach { (k, v) ->
                    if (v.isNullOrBlank()) return@forEach
                    val isPicked = picked == k
                    // The click lambda is remembered per question and key, and it captures the
                    // state holder rather than its value, so each tap reads the latest answers
                    // map.
                    Surface(
                        onClick = remember(q, k) {
                            {
                                // Assigning a fresh copy replaces the state value and triggers
                                // recomposition, which editing the old map in place would not do.
                                // Tapping another option overwrites the entry for q.id, so each
                                // question keeps one answer.
                                val nxt = answers.value.toMutableMap()
                                nxt[q.id] = k
                                answers.value = nxt
                            }
                        },
                        shape = RoundedCornerShape(12.dp),
                        color = if (isPicked) T20Indigo.copy(alpha = .14f)
                        else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = .4f),
                        border = BorderStroke(
                            1.2.dp,
                            if (isPicked) T20Indigo else Color.Transparent
                        ),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(
                            Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "$k.",
                                color = T20Indigo,
                                fontWeight = FontWeight.ExtraBold,
                                modifier = Modifier.padding(end = 8.dp)
                            )
                            // A weight of 1 gives the option content all the row width left after
                            // the key label.
                            RichContentView(html = v, modifier = Modifier.weight(1f), fontSize = 15f)
                        }
                    }
                }
        }
    }
}
