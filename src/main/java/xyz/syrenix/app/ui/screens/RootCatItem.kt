/*
 * Draws one root category as a filter chip in a lazy list. The chip shows as selected when the
 * shared selected-id state equals the category's id. It matches the category-subject cross
 * references against the per-subject map of today's live exams to decide whether to add a small
 * red-dot marker after the name. Clicks go to a RootCatSelect built from the category and the
 * selection state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.local.CategoryEntity
import xyz.syrenix.app.data.local.CategorySubjectCrossRef

/**
 * Per-`index` lazy-list item in `LiveExamFullScreen`'s root category list.
 */
class RootCatItem(private val items: List<CategoryEntity>, private val selectedRootCatIdDelegate: MutableState<Int?>, private val catSubRefsDelegate: State<List<CategorySubjectCrossRef>>, private val liveTodayBySubject: Map<Int, List<*>>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cat = items[index]
        val isSelected = this.selectedRootCatIdDelegate.value == cat.id
        // Collects the ids of subjects linked to this category; for example, refs (3,7), (3,9) and
        // (4,7) give {7, 9} for category 3.
        val subIds = this.catSubRefsDelegate.value.filter {
            it.categoryId == cat.id
        }.map {
            it.subjectId
        }.toSet()
        // True when any subject of this category has a non-empty list of live exams today
        val hasLive = subIds.any {
            val liveList = this@RootCatItem.liveTodayBySubject[it]
            // A subject missing from the map is treated like an empty list, so it never turns the
            // marker on.
            !(liveList?.isEmpty() ?: true)
        }
        // Keyed on the state holder and the category, so the handler is not recreated on each
        // recomposition.
        val onClick = remember(this.selectedRootCatIdDelegate, cat) {
            RootCatSelect(cat, this.selectedRootCatIdDelegate)
        }
        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(cat.shortName)
                    if (hasLive) {
                        Spacer(Modifier.width(4.dp))
                        Text("🔴", fontSize = 10.sp)
                    }
                }
            }
        )
    }
}
