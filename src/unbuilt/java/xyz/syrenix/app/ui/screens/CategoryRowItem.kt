/*
 * Draws a two-level category picker: a labelled horizontal row of root category cards and, below
 * it, a row of child chips that appears only when childCategories is non-empty. The caller owns
 * the selection through two MutableState ids. Tapping a root card writes its id, and tapping a
 * chip toggles its id, with -1 as the cleared value. Each card's subject and live counts are
 * derived on every composition from the cross-reference list and the per-subject map of today's
 * live exams.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.CategoryEntity
import xyz.syrenix.app.data.local.CategorySubjectCrossRef
import xyz.syrenix.app.data.local.LiveExamEntity

/**
 * Category picker: a row of root categories and, when the selected root
 * has children, a second row of child categories.
 */
@Composable
internal fun CategoryRowItem(
    rootCategories: List<CategoryEntity>,
    selectedRootCatIdState: MutableState<Int>,
    catSubRefsState: State<List<CategorySubjectCrossRef>>,
    liveTodayBySubject: Map<Int, List<LiveExamEntity>>,
    childCategories: List<CategoryEntity>,
    selectedChildCatIdState: MutableState<Int>,
) {
    // Spaces the label and the rows 8dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "\u0995\u09cd\u09af\u09be\u099f\u09be\u0997\u09b0\u09bf \u09ac\u09be\u099b\u09c1\u09a8",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.ExtraBold,
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items are keyed by category id, so ids must be unique within the list, because
            // Compose lazy lists reject duplicate keys. Each card filters the whole
            // cross-reference list, so the work grows with cards times references.
            items(
                rootCategories,
                key = { it.id },
            ) { cat ->
                val isSelected = selectedRootCatIdState.value == cat.id
                // Subjects linked to this category, used for both counts
                val subjectIds = catSubRefsState.value
                    .filter { it.categoryId == cat.id }
                    .map { it.subjectId }
                // liveCount sums today's live exams over the category's subjects, and a subject
                // missing from the map adds 0. For example, subjects 3 and 7 with 2 and 0 exams
                // give subjectCount 2 and liveCount 2. A root click does not reset the child
                // selection here.
                CategoryCardCompact(
                    category = cat,
                    isSelected = isSelected,
                    subjectCount = subjectIds.size,
                    liveCount = subjectIds.sumOf { liveTodayBySubject[it]?.size ?: 0 },
                    onClick = {
                        selectedRootCatIdState.value = cat.id
                    },
                )
            }
        }
        // The child row is left out entirely when no child categories are passed.
        if (childCategories.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    childCategories,
                    key = { it.id },
                ) { child ->
                    val isSelected = selectedChildCatIdState.value == child.id
                    // Tapping the selected chip clears the selection to -1, and tapping another
                    // chip selects it instead, so at most one child is selected at a time.
                    SubCategoryChip(
                        category = child,
                        isSelected = isSelected,
                        onClick = {
                            selectedChildCatIdState.value =
                                if (isSelected) -1 else child.id
                        },
                    )
                }
            }
        }
    }
}
