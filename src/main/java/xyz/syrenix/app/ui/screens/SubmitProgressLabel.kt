/*
 * Shows the submit label inside a Row with a count of answered questions over the total. For
 * example, 3 selections out of 20 questions shows (3/20).
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.font.FontWeight
import xyz.syrenix.app.data.local.ModelTestQuestionEntity

internal class SubmitProgressLabel(
    private val selections: SnapshotStateMap<Int, String>,
    private val questions: State<List<ModelTestQuestionEntity>>
) {

    @Composable
    operator fun RowScope.invoke() {
        // Reading both states here recomposes the label when either changes.
        Text(
            "পরীক্ষা সাবমিট করুন (${selections.size}/${questions.value.size})",
            fontWeight = FontWeight.Bold
        )
    }
}
