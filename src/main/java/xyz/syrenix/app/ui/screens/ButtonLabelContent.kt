/*
 * Renders a bold button label that shows how many questions have an answer recorded against the
 * total number of questions.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.font.FontWeight
import xyz.syrenix.app.data.local.McqQuestionEntity

@Composable
fun RowScope.ButtonLabelContent(
    answers: SnapshotStateMap<Int, String>,
    questions: List<McqQuestionEntity>
) {
    // Reading answers.size inside composition makes the label update as answers change; each map
    // key is one question id, so re-answering a question keeps the count, and 3 of 10 answered
    // shows 3/10.
    Text(
        text = "✅ মূল্যায়ন করুন (${answers.size}/${questions.size})",
        fontWeight = FontWeight.ExtraBold
    )
}
