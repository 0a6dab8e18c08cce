/*
 * Shows a chapter picker for one subject: a header row with a button that selects or clears every
 * chapter, then one wrapping filter chip per chapter. Every click writes straight into the two
 * caller-owned snapshot lists, so the change recomposes this view and the caller sees it too.
 * Selecting any chapter also puts the subject's id into selectedSubjectIds, but removing chapters
 * never takes it out.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.SimpleSubjectDto

/**
 * The AnimatedVisibilityScope receiver is never used in the body, but it means this can only be
 * called inside an animated-visibility content block.
 */
@Suppress("UNUSED_PARAMETER")
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AnimatedVisibilityScope.SimpleTrackerSetupViewContent(
    subject: SimpleSubjectDto,
    selectedChapterIds: SnapshotStateList<Int>,
    selectedSubjectIds: SnapshotStateList<Int>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // With no chapters this is false, so the button offers select-all and only adds the
        // subject id. For example, with chapters 3 and 5, the list [3] gives false and [3, 5, 9]
        // gives true.
        val allChaptersSelected = subject.chapters.isNotEmpty() &&
            subject.chapters.all { ch -> ch.id in selectedChapterIds }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "নির্দিষ্ট অধ্যায় বাছুন (ঐচ্ছিক):",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            TextButton(
                onClick = {
                    if (allChaptersSelected) {
                        // Clearing removes only this subject's chapter ids and leaves the subject
                        // id in selectedSubjectIds.
                        subject.chapters.forEach { ch -> selectedChapterIds.remove(ch.id) }
                    } else {
                        // SnapshotStateList allows duplicate entries, so each add is checked
                        // against the list first.
                        if (subject.id !in selectedSubjectIds) selectedSubjectIds.add(subject.id)
                        subject.chapters.forEach { ch -> if (ch.id !in selectedChapterIds) selectedChapterIds.add(ch.id) }
                    }
                },
                contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp),
            ) {
                // The button's label and colour follow the same flag, with the error colour
                // marking the clear action.
                Text(
                    if (allChaptersSelected) "সব বাদ দিন" else "সব বাছাই",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = if (allChaptersSelected) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
            }
        }
        // FlowRow wraps the chips onto new lines when they don't fit across.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            subject.chapters.forEach { ch ->
                val isSelected = ch.id in selectedChapterIds
                FilterChip(
                    selected = isSelected,
                    onClick = {
                        if (isSelected) {
                            // Removing the last selected chapter still leaves the parent subject
                            // selected.
                            selectedChapterIds.remove(ch.id)
                        } else {
                            // Auto-check parent subject when a chapter is selected
                            if (subject.id !in selectedSubjectIds) selectedSubjectIds.add(subject.id)
                            selectedChapterIds.add(ch.id)
                        }
                    },
                    label = { Text(ch.name, style = MaterialTheme.typography.labelSmall) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    ),
                )
            }
        }
    }
}
