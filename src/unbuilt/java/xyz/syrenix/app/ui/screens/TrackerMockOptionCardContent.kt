/*
 * Renders one numbered multiple-choice question: a bold heading followed by one tappable row per
 * option. Selection lives in the shared answers map, keyed by question id and holding the chosen
 * option number. Tapping a row writes to that map, and rows that read it update their highlight.
 * The map holds one value per key, so each question keeps at most one answer. Option HTML is
 * reduced to plain text with Jsoup and remembered per raw string.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jsoup.Jsoup
import xyz.syrenix.app.data.remote.TrackerMockQuestionDto
import xyz.syrenix.app.ui.theme.T20Indigo

/**
 * Acts as the card body lambda itself; invoke ignores its cardScope receiver and lays out its own
 * padded Column.
 */
private class TrackerMockOptionCardContent(
    private val idx: Int,
    private val cleanQ: String,
    private val opts: List<Pair<Int, String>>,
    private val answers: SnapshotStateMap<Int, Int>,
    private val q: TrackerMockQuestionDto,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // idx is zero-based, so idx 0 is shown as "1. ".
            Text("${idx + 1}. $cleanQ", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            opts.forEach { (num, rawOpt) ->
                val cleanOpt = remember(rawOpt) { Jsoup.parse(rawOpt ?: "").text() }
                // Compares the stored answer with this option's number; when no entry exists the
                // lookup is null, so nothing is selected.
                val selected = answers[q.id] == num
                // Option numbers 1, 2 and 3 get their own letters, and every other number falls
                // through to the last one.
                val letter = when (num) {
                    1 -> "ক"; 2 -> "খ"; 3 -> "গ"; else -> "ঘ"
                }
                // Writing q.id replaces any earlier answer, so choosing another option clears the
                // previous highlight.
                Surface(
                    onClick = { answers[q.id] = num },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = if (selected) T20Indigo.copy(alpha = 0.14f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
                    border = BorderStroke(1.dp, if (selected) T20Indigo else Color.Transparent),
                ) {
                    // A selected option is also shown in bold, alongside the tinted fill and the
                    // indigo border.
                    Text(
                        "$letter)  $cleanOpt",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }
    }
}
