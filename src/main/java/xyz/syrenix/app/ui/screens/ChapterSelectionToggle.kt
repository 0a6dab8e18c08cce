/*
 * Turns a checkbox change into an edit of the shared list of selected chapter ids.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

import xyz.syrenix.app.data.local.ChapterEntity

internal class ChapterSelectionToggle(
    private val selectedChapterIds: SnapshotStateList<Int>,
    private val ch: ChapterEntity,
) : ((Boolean) -> Unit) {
    override operator fun invoke(checked: Boolean) {
        if (checked) {
            // Appends without a duplicate check, so two true calls store the id twice, and one
            // remove takes out only one copy.
            selectedChapterIds.add(ch.id)
        } else {
            selectedChapterIds.remove(ch.id)
        }
    }
}
