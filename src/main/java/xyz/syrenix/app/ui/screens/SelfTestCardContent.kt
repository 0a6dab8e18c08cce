/*
 * Renders the setup controls for a self-test inside an existing column. Two controls write
 * directly into state holders owned by the caller: chips for the question count and a switch for
 * the unseen-only filter. The start button launches a coroutine in the supplied scope and passes
 * every holder to startSelfTest, not their current values. That lets startSelfTest read the latest
 * choices and update the test state. A notice line appears only while emptyNotice is true.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.ChapterEntity
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Declared on ColumnScope, so it can only be called from a column's content. Every parameter is a
 * caller-owned state holder, and each write here triggers recomposition wherever the caller reads
 * that holder.
 */
@Composable
internal fun ColumnScope.SelfTestCardContent(
    scope: CoroutineScope,
    chapters: State<List<ChapterEntity>>,
    dao: T20Dao,
    questionCount: MutableIntState,
    unseenOnly: MutableState<Boolean>,
    selectedChapterIds: SnapshotStateList<Int>,
    selections: SnapshotStateMap<Int, String>,
    emptyNotice: MutableState<Boolean>,
    submitted: MutableState<Boolean>,
    secondsLeft: MutableIntState,
    activeQuestions: MutableState<List<McqQuestionEntity>>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "\u09aa\u09cd\u09b0\u09b6\u09cd\u09a8\u09c7\u09b0 \u09b8\u0982\u0996\u09cd\u09af\u09be \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09c1\u09a8",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall
        )
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chips act as a single-choice group: a chip shows selected exactly when
            // questionCount equals its number, and tapping sets that number. If questionCount
            // holds any other value, for example 15, no chip appears selected.
            listOf(10, 20, 30, 50).forEach { n ->
                FilterChip(
                    selected = questionCount.intValue == n,
                    onClick = { questionCount.intValue = n },
                    label = {
                        Text("$n", style = MaterialTheme.typography.bodyMedium)
                    }
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "\u09b6\u09c1\u09a7\u09c1 \u09a8\u09a4\u09c1\u09a8 (\u0986\u0997\u09c7 \u09b8\u09a0\u09bf\u0995 \u09a8\u09be \u0995\u09b0\u09be) \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8",
                style = MaterialTheme.typography.bodyMedium
            )
            // The switch is controlled, so its position only changes when onCheckedChange writes
            // the new value back into unseenOnly.
            Switch(
                checked = unseenOnly.value,
                onCheckedChange = { unseenOnly.value = it }
            )
        }
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = {
                // Loading and starting the test runs off the composition.
                scope.launch {
                    // The holders themselves are passed, so startSelfTest sees whatever count,
                    // filter and chapter selection hold when it runs, not a snapshot from
                    // composition. Each tap launches a separate coroutine in the caller's scope.
                    startSelfTest(
                        selectedChapterIds, dao, selections, chapters, unseenOnly, questionCount,
                        emptyNotice, submitted, secondsLeft, activeQuestions
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text("পরীক্ষা শুরু", fontWeight = FontWeight.Bold)
        }
        // The notice is shown only while emptyNotice is true. This composable only reads the flag;
        // it is handed to startSelfTest along with the other holders.
        if (emptyNotice.value) {
            Spacer(Modifier.height(8.dp))
            Text(
                "\u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09bf\u09a4 \u0985\u09a7\u09cd\u09af\u09be\u09df\u0997\u09c1\u09b2\u09cb\u09a4\u09c7 \u0995\u09cb\u09a8\u09cb \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf\u0964 \u0985\u09a8\u09cd\u09af \u0985\u09a7\u09cd\u09af\u09be\u09df \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8\u0964",
                color = T20Rose,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
