package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jsoup.Jsoup
import xyz.syrenix.app.data.remote.TrackerMockStartResponse
import xyz.syrenix.app.ui.theme.t20Indigo

private class TrackerMockItemContent(
    private val items: List<Int>,
    private val mockStart: TrackerMockStartResponse,
    private val answers: SnapshotStateMap<Int, Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, qIdx: Int) {
        // items maps the list position to an index into mockStart.questions.
        val dto = mockStart.questions[items[qIdx]]
        // HTML is reduced to plain text and reparsed only when the question text changes; null
        // gives an empty stem.
        val stem = remember(dto.question) { Jsoup.parse(dto.question.orEmpty()).text() }
        // Empty or null options are dropped but keep their original numbers 1 to 4, so a stored
        // answer still points to the same option.
        val displayOptions = listOf(
            1 to dto.answer1, 2 to dto.answer2,
            3 to dto.answer3, 4 to dto.answer4,
        ).filter { !it.second.isNullOrBlank() }
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.30f)),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = "${items[qIdx] + 1}. $stem",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                for ((opIdx, opt) in displayOptions) {
                    val ansStr = remember(opt) { Jsoup.parse(opt.orEmpty()).text() }
                    // Answers are keyed by question id and hold that option number; one entry per
                    // question, so a new pick replaces the old.
                    val sel = answers[dto.id] == opIdx
                    // Letters follow the option number, not the shown position: if option 2 is
                    // blank, the shown letters skip "খ".
                    val letter = when (opIdx) {
                        1 -> "ক"; 2 -> "খ"; 3 -> "গ"; else -> "ঘ"
                    }
                    val rowShape = RoundedCornerShape(12.dp)
                    // Tapping the selected option again keeps it selected; nothing clears an
                    // answer.
                    val onRowClick: () -> Unit = {
                        answers[dto.id] = opIdx
                    }
                    val rowColor = if (sel) t20Indigo else MaterialTheme.colorScheme.surfaceVariant
                    val rowBorder = if (sel) t20Indigo else Color.Transparent
                    val optRowModifier = Modifier.fillMaxWidth()
                    Surface(
                        onClick = onRowClick,
                        modifier = optRowModifier,
                        shape = rowShape,
                        color = rowColor.copy(alpha = if (sel) 0.14f else 0.4f),
                        border = BorderStroke(1.dp, rowBorder),
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "$letter.",
                                fontWeight = FontWeight.ExtraBold,
                                color = if (sel) t20Indigo else MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(end = 10.dp),
                            )
                            Text(
                                text = ansStr,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium,
                                modifier = Modifier.weight(1f),
                            )
                            if (sel) Icon(
                                Icons.Filled.Check, null,
                                tint = t20Indigo, modifier = Modifier.size(18.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
