package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.LiveExamEntity

/**
 * Orders live exams by their `liveAt` time.
 */
class LiveExamLiveAtComparator<T> : Comparator<T> {
    /**
     * Both arguments must be LiveExamEntity or the cast throws; compareValues puts a null liveAt
     * first.
     */
    override fun compare(a: T, b: T): Int {
        return compareValues((a as LiveExamEntity).liveAt, (b as LiveExamEntity).liveAt)
    }
}
