/*
 * Renders one subject row in a tracker setup picker. A clickable title area with a checkbox adds
 * or removes the subject in the caller's selection lists, a meta line summarizes category and
 * chapter counts, and an optional icon button opens or closes the chapter list below. Expansion
 * lives in one shared MutableState holding at most one subject id, so expanding this row collapses
 * any other row that reads the same state. The caller owns all state; this function only mutates
 * the lists and state it is given.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.SimpleSubjectDto

/**
 * picked, isExpanded and pickedChaptersForSubj are computed by the caller; here they only drive
 * display and which branch a tap takes.
 */
@Composable
internal fun SubjectRowContent(
    subject: SimpleSubjectDto,
    picked: Boolean,
    isExpanded: Boolean,
    expandedSubjectId: MutableState<Int?>,
    pickedChaptersForSubj: Int,
    selectedSubjectIds: SnapshotStateList<Int>,
    selectedChapterIds: SnapshotStateList<Int>,
) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f).clickable {
                    // Tapping the title area flips selection based on picked. Unpicking also drops
                    // every chapter id of this subject from selectedChapterIds, so chapter picks
                    // never outlive their subject.
                    if (picked) {
                        selectedSubjectIds.remove(subject.id)
                        subject.chapters.forEach { selectedChapterIds.remove(it.id) }
                    } else {
                        selectedSubjectIds.add(subject.id)
                        // Auto-expansion happens only when there is a chapter list to show, and it
                        // replaces whatever subject was expanded before.
                        if (subject.chapters.isNotEmpty()) expandedSubjectId.value = subject.id
                    }
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = picked,
                    onCheckedChange = { checked ->
                        if (checked) {
                            // The membership check keeps selectedSubjectIds free of a duplicate id
                            // if the checkbox reports checked while the id is already listed.
                            if (subject.id !in selectedSubjectIds) selectedSubjectIds.add(subject.id)
                            if (subject.chapters.isNotEmpty()) expandedSubjectId.value = subject.id
                        } else {
                            selectedSubjectIds.remove(subject.id)
                            subject.chapters.forEach { selectedChapterIds.remove(it.id) }
                        }
                    }
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = subject.name,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // For example, category "Physics", 5 chapters and 2 picked gives "Physics •
                    // 5টি অধ্যায় (2 বাছাইকৃত)". A null or blank category drops both the name and
                    // the separator, and the count in parentheses appears only above zero.
                    val metaParts = buildString {
                        subject.categoryName?.takeIf { it.isNotBlank() }
                            ?.let { append(it).append(" \u2022 ") }
                        append("${subject.chapters.size}টি অধ্যায়")
                        if (pickedChaptersForSubj > 0) {
                            append(" ($pickedChaptersForSubj বাছাইকৃত)")
                        }
                    }
                    Text(
                        text = metaParts,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // Subjects without chapters have nothing to expand, so no button is drawn for them.
            if (subject.chapters.isNotEmpty()) {
                // Toggles this subject's chapter list open or closed
                IconButton(onClick = {
                    expandedSubjectId.value =
                        if (expandedSubjectId.value == subject.id) null else subject.id
                }) {
                    SubjectExpandIcon(expanded = isExpanded)
                }
            }
        }
        // Chapters are checked again here, so an expanded id pointing at a chapterless subject
        // shows nothing.
        AnimatedVisibility(visible = isExpanded && subject.chapters.isNotEmpty()) {
            // The chapter view gets both lists, so chapter picks and subject selection are edited
            // in the same shared state.
            SimpleTrackerSetupViewContent(
                subject = subject,
                selectedChapterIds = selectedChapterIds,
                selectedSubjectIds = selectedSubjectIds
            )
        }
    }
}
