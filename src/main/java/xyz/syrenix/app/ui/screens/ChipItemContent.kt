/*
 * Draws one subject chip that is selected when the shared selected id equals its subject's id.
 * Tapping it writes that id into the same state, so tapping an already selected chip leaves it
 * selected.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import xyz.syrenix.app.data.local.SubjectEntity

/** Item content for the subject filter row: a chip selected when its subject is the chosen one */
class ChipItemContent(
    private val items: List<Any?>,
    private val selectedSubjectIdDelegate: MutableState<Int?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val s = items[index] as SubjectEntity
        // A null selection matches no subject, so every chip shows as unselected.
        val sel = selectedSubjectIdDelegate.value == s.id
        // The click lambda is remembered per subject and writes to the state object held in the
        // field.
        FilterChip(
            selected = sel,
            onClick = remember(s) { { selectedSubjectIdDelegate.value = s.id } },
            label = {
                Text(
                    text = s.name,
                    maxLines = 1
                )
            }
        )
    }
}
