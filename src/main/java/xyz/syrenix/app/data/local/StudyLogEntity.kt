/*
 * Room row of one day's solved and correct counts, keyed by the date string.
 */
package xyz.syrenix.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "study_logs")
data class StudyLogEntity(
    @PrimaryKey @ColumnInfo(name = "date") val dateStr: String,
    val solvedCount: Int,
    val correctCount: Int
)
