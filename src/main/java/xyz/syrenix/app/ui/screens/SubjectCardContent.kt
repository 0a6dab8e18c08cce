/*
 * Lays out the body of a subject card in a padded column: a header row with the subject name and
 * an optional rose-tinted count badge, then a wrapping row of quick-action chips. The subject and
 * the caller's subView state pass straight into SubjectChipsContent, so chip taps write to that
 * same state. The function keeps no state of its own.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.SubjectEntity
import xyz.syrenix.app.ui.theme.T20Rose

/** Card body of a subject: name, live count badge when [liveCnt] > 0, and the quick-action chips. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.SubjectCardContent(
    subject: SubjectEntity,
    liveCnt: Int,
    subView: MutableState<LiveExamSubView>,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name all the width the badge leaves, so a long name wraps
            // rather than pushing the badge off the card.
            Text(
                text = subject.name,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleSmall,
            )
            // A zero or negative count shows no badge: liveCnt = 3 shows "3", while liveCnt = 0
            // leaves the name alone in the row.
            if (liveCnt > 0) {
                // A 99dp corner radius rounds the small badge into a pill, filled with the same
                // rose at 14% alpha behind full-rose text.
                Surface(
                    shape = RoundedCornerShape(99.dp),
                    color = T20Rose.copy(alpha = 0.14f),
                ) {
                    Text(
                        text = "$liveCnt",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                        color = T20Rose,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // Chips wrap onto new lines on narrow cards, with 6dp gaps across and between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            SubjectChipsContent(subject, subView)
        }
    }
}
