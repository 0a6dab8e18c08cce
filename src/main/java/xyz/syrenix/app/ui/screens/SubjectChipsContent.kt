/*
 * Emits five quick-action chips for one subject into the caller's FlowRow, each bound to an action
 * built from the subject and the shared subView state. Each action is created once per subject
 * with remember and reused across recompositions, so a chip keeps the same click handler until the
 * subject changes.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.EventNote
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import xyz.syrenix.app.data.local.SubjectEntity

/**
 * Quick-action chips of a subject card; each one switches [subView] to a sub-view of the subject.
 * Order: রুটিন, আর্কাইভ, ফেভারিট, সিলেবাস, মেধাতালিকা.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.SubjectChipsContent(
    subject: SubjectEntity,
    subView: MutableState<LiveExamSubView>,
) {
    // Click handlers are remembered per subject only.
    val routineAction = remember(subject) { showRoutineAction(subject, subView) }
    // No remember call here is conditional, so their order stays fixed and each remembered slot
    // stays matched to its chip on every recomposition.
    SubjectQuickChip("রুটিন", Icons.Default.EventNote, routineAction)
    val inventoryAction = remember(subject) { showArchiveAction(subject, subView) }
    SubjectQuickChip("আর্কাইভ", Icons.Default.Inventory2, inventoryAction)
    val favoriteAction = remember(subject) { showFavouritesAction(subject, subView) }
    SubjectQuickChip("ফেভারিট", Icons.Default.FavoriteBorder, favoriteAction)
    val syllabusAction = remember(subject) { showSyllabusAction(subject, subView) }
    SubjectQuickChip("সিলেবাস", Icons.Default.MenuBook, syllabusAction)
    // This handler is an instance of the SubjectMeritAction class, and that instance is passed as
    // the click callback itself.
    val meritAction = remember(subject) { SubjectMeritAction(subject, subView) }
    SubjectQuickChip("মেধাতালিকা", Icons.Default.EmojiEvents, meritAction)
}
