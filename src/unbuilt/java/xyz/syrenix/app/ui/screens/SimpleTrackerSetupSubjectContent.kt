/*
 * Draws a chapter picker for one subject: a header row with a select-all toggle, and below it a
 * wrapping row of chapter chips. The selection is kept in two caller-owned SnapshotStateLists, one
 * of chapter ids and one of subject ids. Both the toggle and SubjectChapterChips write to these
 * lists, and Compose observes those writes. Content must be called within an
 * AnimatedVisibilityScope context.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.remote.SimpleSubjectDto

internal class SimpleTrackerSetupSubjectContent(
    private val subject: SimpleSubjectDto,
    private val selectedChapterIds: SnapshotStateList<Int>,
    private val selectedSubjectIds: SnapshotStateList<Int>,
) {

    @Composable
    context(animatedVisibilityScope: AnimatedVisibilityScope)
    fun Content() {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            // This is false for a subject with no chapters, so the toggle then takes the select
            // branch. For example, chapters 1 and 2 with only 1 selected also give false.
            val allSubjChaptersSelected = subject.chapters.isNotEmpty() && subject.chapters.all { it.id in selectedChapterIds }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("নির্দিষ্ট অধ্যায় বাছুন (ঐচ্ছিক):", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                TextButton(
                    onClick = {
                        if (allSubjChaptersSelected) {
                            // Deselecting removes only this subject's chapter ids; the subject id
                            // stays in selectedSubjectIds.
                            subject.chapters.forEach { selectedChapterIds.remove(it.id) }
                        } else {
                            // Selecting all also marks the subject. The `!in` checks keep both
                            // lists free of duplicates, since a SnapshotStateList accepts repeats.
                            // With no chapters, only the subject id is added.
                            if (subject.id !in selectedSubjectIds) selectedSubjectIds.add(subject.id)
                            subject.chapters.forEach { c ->
                                if (c.id !in selectedChapterIds) selectedChapterIds.add(c.id)
                            }
                        }
                    },
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
                ) { SubjectSelectAllLabel(allSubjChaptersSelected) }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The chips get the same two lists, so toggling a chip changes what
                // allSubjChaptersSelected reports.
                SubjectChapterChips(subject, selectedChapterIds, selectedSubjectIds)
            }
        }
    }
}
