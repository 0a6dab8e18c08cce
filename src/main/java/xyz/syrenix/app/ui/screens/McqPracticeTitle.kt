/*
 * Shows a bold small title with the number of answered questions over the total. For example, 3
 * selections out of 20 loaded questions show "(3/20)". Both counts are read from snapshot state,
 * so the text updates as answers are chosen or the question list changes.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.font.FontWeight
import xyz.syrenix.app.data.local.McqQuestionEntity

@Composable
internal fun RowScope.McqPracticeTitle(
    sessionSelections: SnapshotStateMap<Int, String>,
    allMcqs: State<List<McqQuestionEntity>>
) {
    Text(
        "সাবমিট করুন (${sessionSelections.size}/${allMcqs.value.size})",
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold
    )
}
