/*
 * Renders the study plan setup form and, on submit, turns its current values into a
 * TrackerCreatePlanRequest passed to onCreate. Every field value lives in MutableState or
 * SnapshotStateList objects owned by the caller, so this composable only reads and writes them,
 * and the caller sees each edit. Category and subject lists arrive already filtered, while the
 * search text and category picked here are written back into the caller's state. Per-subject
 * picking and expansion are handed to SubjectRowContent through the shared id lists and expansion
 * state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import xyz.syrenix.app.data.remote.SimpleSubjectDto
import xyz.syrenix.app.data.remote.TrackerCreatePlanRequest
import xyz.syrenix.app.ui.theme.T20Indigo

// Content of the plan setup card; the state is owned by the caller.
@Composable
internal fun CreatePlanCard(
    available: List<SimpleSubjectDto>,
    isSubmitting: Boolean,
    onCreate: (TrackerCreatePlanRequest) -> Unit,
    titleState: MutableState<String>,
    daysUntilExamState: MutableState<Int>,
    dailyMinutesState: MutableState<Int>,
    categories: List<String>,
    filteredSubjects: List<SimpleSubjectDto>,
    selectedSubjectIds: SnapshotStateList<Int>,
    selectedChapterIds: SnapshotStateList<Int>,
    searchQueryState: MutableState<String>,
    selectedCategoryState: MutableState<String>,
    expandedSubjectIdState: MutableState<Int?>,
    parentNameState: MutableState<String>,
    parentPhoneState: MutableState<String>,
    parentPinState: MutableState<String>,
) {
    // Through these delegates each assignment below writes into the caller's state object, and
    // each read subscribes this composable to recomposition when that state changes.
    var title by titleState
    var daysUntilExam by daysUntilExamState
    var dailyMinutes by dailyMinutesState
    var parentName by parentNameState
    var parentPhone by parentPhoneState
    var parentPin by parentPinState
    var searchQuery by searchQueryState
    var selectedCategory by selectedCategoryState
    var expandedSubjectId by expandedSubjectIdState

    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        OutlinedTextField(
            value = title,
            onValueChange = { title = it },
            label = { PlanTitleLabel() },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )

        Text(
            text = "পরীক্ষার বাকি সময় (দিন)",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A chip shows as selected only when daysUntilExam equals its value exactly, so a
            // stored value such as 45 leaves every chip unselected; the last option stores 180
            // days.
            listOf(30 to "৩০ দিন", 60 to "৬০ দিন", 90 to "৯০ দিন", 180 to "৬ মাস").forEach { (d, lbl) ->
                val sel = daysUntilExam == d
                // remember(d) keeps one click lambda per value across recompositions; it still
                // writes through the delegate, so it updates the shared state.
                val click = remember(d) { { daysUntilExam = d } }
                FilterChip(
                    selected = sel,
                    onClick = click,
                    label = { DaysChipLabel(lbl) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        Text(
            text = "দৈনিক পড়ার লক্ষ্য",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Same pattern as the day chips, with the daily target stored in minutes: 60, 120 or
            // 180.
            listOf(60 to "১ ঘণ্টা", 120 to "২ ঘণ্টা", 180 to "৩ ঘণ্টা").forEach { (m, lbl) ->
                val sel = dailyMinutes == m
                val click = remember(m) { { dailyMinutes = m } }
                FilterChip(
                    selected = sel,
                    onClick = click,
                    label = { HoursChipLabel(lbl) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // With no subjects available the whole picker is hidden, and any existing subject and
        // chapter selections are left unchanged.
        if (available.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "বিষয় ও অধ্যায় বাছুন (ফিল্টার)",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    // Both counts are the full sizes of the selection lists, so chapters picked
                    // under subjects hidden by the current filter are still counted.
                    Text(
                        text = "${selectedSubjectIds.size} বিষয় • ${selectedChapterIds.size} অধ্যায়",
                        color = T20Indigo,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }

                // The trailing icon gets a callback that resets the query to an empty string.
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { SearchPlaceholder() },
                    leadingIcon = { SearchLeadingIcon() },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    trailingIcon = {
                        SearchTrailingIcon(searchQuery) { searchQuery = "" }
                    },
                )

                if (categories.isNotEmpty()) {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // The "all" item gets a setter that stores whatever value it passes, while
                        // each category item below sets its own fixed name.
                        item { AllCategoriesItem(selectedCategory) { selectedCategory = it } }
                        // Items are addressed by index with no key, so list positions, not
                        // category names, identify each item.
                        items(categories.size) { index ->
                            val cat = categories[index]
                            CategoryItem(cat, selectedCategory) { selectedCategory = cat }
                        }
                    }
                }

                // This message appears whenever the filtered list is empty, whether the search
                // text or the category choice caused it.
                if (filteredSubjects.isEmpty()) {
                    Text(
                        text = "খোঁজা শব্দের সাথে কোনো বিষয় বা অধ্যায় মেলেনি।",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        filteredSubjects.forEach { subject ->
                            val isSubjectSelected = selectedSubjectIds.contains(subject.id)
                            // Open when expanded by hand, or when a picked subject is shown during a search.
                            val isExpanded = expandedSubjectId == subject.id || (isSubjectSelected && searchQuery.isNotBlank())
                            // Counts only this subject's chapters that are in the selection;
                            // chapters 4, 5, 6 with selection [5, 6, 9] gives 2.
                            val pickedChaptersForSubj = subject.chapters.count { selectedChapterIds.contains(it.id) }

                            // Picked subjects get a tinted background and a solid indigo border,
                            // while unpicked ones get a faint outline.
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(14.dp),
                                color = if (isSubjectSelected) T20Indigo.copy(alpha = 0.08f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                                border = BorderStroke(1.dp, if (isSubjectSelected) T20Indigo else MaterialTheme.colorScheme.outline.copy(alpha = 0.25f)),
                            ) {
                                // The expansion state object itself is passed, not its value, so
                                // the row can open or close itself by writing to it.
                                SubjectRowContent(
                                    isExpanded = isExpanded,
                                    subject = subject,
                                    picked = isSubjectSelected,
                                    selectedSubjectIds = selectedSubjectIds,
                                    selectedChapterIds = selectedChapterIds,
                                    expandedSubjectId = expandedSubjectIdState,
                                    pickedChaptersForSubj = pickedChaptersForSubj,
                                )
                            }
                        }
                    }
                }
            }
        }

        OutlinedTextField(
            value = parentName,
            onValueChange = { parentName = it },
            label = { ParentNameLabel() },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
        // Only the length is limited, to 15 characters; any characters are accepted, and a longer
        // edit is dropped whole.
        OutlinedTextField(
            value = parentPhone,
            onValueChange = { if (it.length <= 15) parentPhone = it },
            label = { ParentPhoneLabel() },
            placeholder = { ParentPhonePlaceholder() },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
        // An edit is kept only if it is at most 4 characters and all digits; otherwise the field
        // keeps its previous value, so pasting "12a" changes nothing.
        OutlinedTextField(
            value = parentPin,
            onValueChange = { if (it.length <= 4 && it.all { c -> c.isDigit() }) parentPin = it },
            label = { ParentPinLabel() },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )

        // The lambda is rebuilt only when onCreate changes; it reads the delegated values when
        // clicked, so it sends what the form holds at that moment.
        val onCreateClick = remember(onCreate) {
            {
                // The exam date is today plus the chosen days in the device's default time zone.
                // Calendar.add rolls over month and year ends, so adding 30 days on the 10th of a
                // 31-day month gives the 9th of the next month.
                val cal = Calendar.getInstance()
                cal.add(Calendar.DAY_OF_YEAR, daysUntilExam)
                // Locale.US keeps the formatted digits ASCII whatever the device language is.
                val iso = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
                // A blank title becomes a default plan name, and a non-blank title is sent
                // untrimmed. Parent name and phone are trimmed and sent as null when blank. The
                // PIN is sent only when it has exactly 4 digits, so "12" becomes null. The id
                // lists are copied into plain lists at click time.
                onCreate(
                    TrackerCreatePlanRequest(
                        title = title.ifBlank { "আমার স্টাডি প্ল্যান" },
                        examDate = iso,
                        dailyStudyMinutesTarget = dailyMinutes,
                        parentName = parentName.trim().ifBlank { null },
                        parentPhone = parentPhone.trim().ifBlank { null },
                        parentPin = parentPin.takeIf { it.length == 4 },
                        subjectIds = selectedSubjectIds.toList(),
                        chapterIds = selectedChapterIds.toList(),
                    ),
                )
            }
        }
        // The button is disabled while isSubmitting is true, so a second request can't be started
        // until the caller clears that flag.
        Button(
            onClick = onCreateClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = !isSubmitting,
            shape = RoundedCornerShape(14.dp),
        ) {
            // StudyTrackerSetupSubmitLabel returns a function, and it is called here with the
            // button's RowScope as its receiver.
            StudyTrackerSetupSubmitLabel(isSubmitting)(this)
        }
    }
}
