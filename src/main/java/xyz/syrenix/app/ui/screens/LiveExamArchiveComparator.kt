/*
 * Sorts live exam entities newest first by passing b before a to compareValues on liveAt.
 */
package xyz.syrenix.app.ui.screens

import java.util.Comparator
import kotlin.comparisons.compareValues
import xyz.syrenix.app.data.local.LiveExamEntity

class LiveExamArchiveComparator<T> : Comparator<T> {
  override fun compare(a: T?, b: T?): Int = compareValues((b as LiveExamEntity).liveAt, (a as LiveExamEntity).liveAt)
}
