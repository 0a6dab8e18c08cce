/*
 * Draws the submit button's content: a check icon, an 8dp gap, and a bold label that shows how
 * many questions are answered out of the total. Both counts are read from the shared states when
 * it composes, so the label updates as answers come in.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.McqQuestionEntity

internal class SubmitButtonIconText(
    private val answers: MutableState<Map<Int, String>>,
    private val questions: MutableState<List<McqQuestionEntity>>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Icon(Icons.Default.CheckCircle, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        // The answered count is the size of the answers map, which holds one entry per question
        // id, so changing an existing answer does not raise it. For example, 7 answered out of 20
        // questions shows 7/20.
        Text("সাবমিট করুন (${answers.value.size}/${questions.value.size} উত্তর)", fontWeight = FontWeight.ExtraBold)
    }
}
