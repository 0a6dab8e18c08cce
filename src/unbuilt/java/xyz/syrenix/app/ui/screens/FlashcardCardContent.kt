/*
 * Renders a two-step picker: a horizontal row of subject chips and, when chapters are supplied, a
 * row of chapter chips below it. Both selections live in MutableState holders owned by the caller,
 * so chip clicks write straight into the caller's state and trigger recomposition there.
 * chaptersForSubject is shown as given, so whether it matches the selected subject depends on the
 * caller. A null chapter id stands for all chapters.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.ChapterEntity
import xyz.syrenix.app.data.local.SubjectEntity

// Content of the subject/chapter selection card on the flashcard screen.
@Composable
internal fun ColumnScope.FlashcardContent(
    allSubjectsState: State<List<SubjectEntity>>,
    chaptersForSubject: List<ChapterEntity>,
    selectedSubjectIdState: MutableState<Int?>,
    selectedChapterIdState: MutableState<Int?>
) {
    val allSubjects by allSubjectsState
    // Delegating with var makes each assignment in an onClick write through to the caller's
    // MutableState rather than to a local copy.
    var selectedSubject by selectedSubjectIdState
    var selectedChapter by selectedChapterIdState

    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("১. বিষয় নির্বাচন করুন", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Subject ids act as lazy-list keys and must be unique. Clicking a subject also resets
            // the chapter to null, so a chapter id from the previous subject does not stay
            // selected. The label trim drops the leading space when emoji is null, turning " Name"
            // into "Name".
            items(allSubjects, key = { it.id }) { subject ->
                FilterChip(
                    selected = selectedSubject == subject.id,
                    onClick = {
                        selectedSubject = subject.id
                        selectedChapter = null
                    },
                    label = { 
                        Text(
                            "${subject.emoji ?: ""} ${subject.nameBn}".trim(),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold
                        ) 
                    }
                )
            }
        }
        
        // With an empty chapter list, the heading and chips are left out, and selectedChapter
        // keeps its current value.
        if (chaptersForSubject.isNotEmpty()) {
            Text("২. অধ্যায় নির্বাচন করুন", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // This leading chip stands for the null selection, so it shows as selected right
                // after any subject click.
                item {
                    FilterChip(
                        selected = selectedChapter == null,
                        onClick = { selectedChapter = null },
                        label = { 
                            Text(
                                "সকল অধ্যায়",
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold
                            ) 
                        }
                    )
                }
                // Chapter ids serve as keys the same way, and labels are trimmed as for subjects.
                items(chaptersForSubject, key = { it.id }) { chapter ->
                    FilterChip(
                        selected = selectedChapter == chapter.id,
                        onClick = { selectedChapter = chapter.id },
                        label = { 
                            Text(
                                "${chapter.emoji ?: ""} ${chapter.nameBn}".trim(),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold
                            ) 
                        }
                    )
                }
            }
        }
    }
}
