/*
 * Renders one multiple-choice question card: a "question n / total" header, the question body as
 * rich HTML, and up to four tappable option rows. Which row is highlighted depends only on the
 * `picked` key passed in. Tapping a row writes its key into the shared `answers` map under the
 * question's id, and the card keeps no state of its own. The `questions` state is read only for
 * the total count. The card is invoked as a ColumnScope extension, so a caller writes `with(card)
 * { invoke() }` inside a Column.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.theme.T20Indigo

internal class QuestionCardContent(
    private val idx: Int,
    private val q: McqQuestionEntity,
    private val questions: MutableState<List<McqQuestionEntity>>,
    private val picked: String,
    private val answers: MutableState<Map<Int, String>>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(14.dp)
        ) {
            Text(
                text = "প্রশ্ন ${idx + 1} / ${questions.value.size}",
                color = T20Indigo,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
            RichContentView(
                html = q.question.orEmpty(),
                fontSize = 15f
            )
            // Option keys are the strings "1" to "4". The same strings are stored as answer values
            // and compared with picked, so all three must stay in the same form.
            val options = listOf(
                "1" to q.answer1,
                "2" to q.answer2,
                "3" to q.answer3,
                "4" to q.answer4,
            )
            val labels = mapOf("1" to "ক", "2" to "খ", "3" to "গ", "4" to "ঘ")
            options.forEach { (key, text) ->
                if (!text.isNullOrBlank()) {
                    val selected = picked == key
                    val shape = RoundedCornerShape(12.dp)
                    // A selected row gets a translucent indigo fill and an indigo border, while
                    // other rows get a faded surfaceVariant fill and a transparent border.
                    val container = if (selected) {
                        T20Indigo.copy(alpha = 0.14f)
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
                    }
                    val border = BorderStroke(
                        1.2.dp,
                        if (selected) T20Indigo else Color.Transparent
                    )
                    val labelContents: @Composable () -> Unit = labelContents@ {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)
                        ) {
                            // A null onClick makes the radio button display-only, and the
                            // surrounding Surface handles the tap for the whole row.
                            RadioButton(selected = selected, onClick = null)
                            Text(
                                text = labels[key].orEmpty() + ".",
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold
                            )
                            val opt = text
                            RichContentView(
                                html = opt,
                                fontSize = 14f
                            )
                        }
                    }
                    // Tapping builds a new map that adds or replaces this question's entry, and
                    // assigning it to the MutableState notifies readers. For example, {5:"2"}
                    // becomes {5:"3"} after tapping key "3" on question 5.
                    Surface(
                        onClick = { answers.value = answers.value + (q.id to key) },
                        shape = shape,
                        color = container,
                        border = border,
                        modifier = Modifier.fillMaxWidth(),
                        content = labelContents
                    )
                }
            }
        }
    }
}
