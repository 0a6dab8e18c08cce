/*
 * Orders live exams by liveAt, earliest first; compareValues places any null liveAt before
 * non-null ones.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.LiveExamEntity

/** Sorts [LiveExamEntity] rows by [LiveExamEntity.liveAt] ascending. */
internal class LiveExamByLiveAtComparator : Comparator<LiveExamEntity> {
    override fun compare(a: LiveExamEntity, b: LiveExamEntity): Int = compareValues(a.liveAt, b.liveAt)
}
