/*
 * Renders one archived live exam as a card row in a lazy list, looking up the exam by index in the
 * list it was built with. The card shows the live time, a badge for recent exams, the topic, an
 * optional description and a wrapping row of actions. The three callbacks are passed unchanged to
 * LiveExamArchiveActions, so taps in the card never reach this class.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.LiveExamDto
import xyz.syrenix.app.ui.theme.t20Indigo

class LiveExamArchiveItemContent(
    private val items: List<LiveExamDto>,
    private val onOpenResult: (String, String) -> Unit,
    private val onOpenMerit: (String) -> Unit,
    private val onRetake: (String) -> Unit
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the list lookup throws IndexOutOfBoundsException;
        // the caller is expected to size the lazy list from the same list.
        val dto = items[index]
        // Recent exams are highlighted with an indigo border and badge
        Card(
            shape = RoundedCornerShape(16.dp),
            border = if (dto.isRecent) BorderStroke(1.5.dp, t20Indigo) else null
        ) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The date sits on the left and the badge on the right; SpaceBetween pushes them
                // apart across the full width.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null liveAt still renders the emoji followed by a trailing space, so the
                    // row keeps its height even without a time.
                    Text(
                        "📅 ${dto.liveAt ?: ""}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The badge appears only for recent exams, matching the indigo border chosen
                    // above, so both cues always appear together.
                    if (dto.isRecent) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = t20Indigo,
                            content = LiveExamFullScreenRecentBadgeLabel.lambda,
                        )
                    }
                }
                Text(
                    dto.topic,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.ExtraBold,
                )
                // A null or blank description emits no Text at all, so spacedBy adds no extra 8dp
                // gap for it.
                if (!dto.description.isNullOrBlank()) {
                    Text(
                        dto.description,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // A new actions object is built with this item's dto on every composition and
                    // called with the FlowRow scope, so its buttons wrap onto further lines on
                    // narrow screens.
                    LiveExamArchiveActions(
                        dto = dto,
                        onOpenResult = onOpenResult,
                        onOpenMerit = onOpenMerit,
                        onRetake = onRetake,
                    )(this)
                }
            }
        }
    }
}
