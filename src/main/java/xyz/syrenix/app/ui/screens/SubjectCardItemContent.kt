/*
 * Draws one subject card in a lazy list and styles it by two facts: whether the subject is the
 * selected one, and how many live exams liveTodayBySubject lists for it. A click runs
 * selectSubjectAction with the shared selectedSubjectId state. SubjectCardContent draws the card
 * body.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.LiveExamEntity
import xyz.syrenix.app.data.local.SubjectEntity
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

class SubjectCardItemContent(
    private val items: List<SubjectEntity>,
    private val liveTodayBySubject: Map<Int, List<LiveExamEntity>>,
    private val selectedSubjectId: MutableState<Int?>,
    private val subView: MutableState<LiveExamSubView>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
            val sub = items[i]
            // While selectedSubjectId holds null, no card matches, so none appears selected.
            val selected = selectedSubjectId.value == sub.id
            // A subject with no entry in the map counts as zero live exams.
            val liveCount = liveTodayBySubject[sub.id]?.size ?: 0
            // Keyed on the state holder and the subject, so the action is rebuilt only when the
            // subject changes, not on each selection.
            val onClick = remember(selectedSubjectId, sub) {
                selectSubjectAction(sub, selectedSubjectId)
            }
            val containerColor = if (selected) {
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.25f)
            } else {
                MaterialTheme.colorScheme.surface
            }
            // The thin 1.dp border applies only to an unselected subject with no live exams; for
            // example, an unselected subject with liveCount 2 gets 1.5.dp.
            val borderWidth = if (!selected && liveCount <= 0) 1.dp else 1.5.dp
            // Selection takes priority over live status: a selected subject with 3 live exams gets
            // the indigo border, not rose.
            val borderColor = if (selected) {
                T20Indigo
            } else if (liveCount > 0) {
                T20Rose.copy(alpha = 0.65f)
            } else {
                MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
            }
            Card(
                onClick = onClick,
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = containerColor),
                border = BorderStroke(borderWidth, borderColor),
            ) {
                SubjectCardContent(sub, liveCount, subView)
            }
    }
}
