/*
 * Adds a single lazy-list item holding a title row, a small gap and a horizontal row of exam
 * cards. The title row's button and every card share the same onNavigate callback. The button
 * passes the fixed route "live_exams".
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.LiveExamEntity

/** Live exams header and a horizontal row of the first six live exams. */
internal fun LazyListScope.liveExamsItem(
    liveExams: State<List<LiveExamEntity>>,
    onNavigate: (String) -> Unit,
) {

    item {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "লাইভ এক্সাম",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            TextButton(onClick = { onNavigate("live_exams") }) { Text("সব দেখুন", fontWeight = FontWeight.SemiBold) }
        }
        Spacer(Modifier.height(6.dp))
        // The state's value is read inside the row's content, so a new list replaces the cards
        // shown.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // take(6) returns the whole list when it is shorter; an empty list gives an empty row.
            val exams = liveExams.value.take(6)
            // Exam ids become item keys, so they must be unique among the cards shown, since
            // LazyRow rejects duplicate keys.
            items(exams, key = { it.id }) { e -> LiveExamCard(e, onNavigate) }
        }
    }

}
