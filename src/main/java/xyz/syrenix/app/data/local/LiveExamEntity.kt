/*
 * Room row for the live_exams table, storing marks, timing and counts as plain columns keyed by a
 * supplied id.
 */
package xyz.syrenix.app.data.local

import androidx.room.PrimaryKey
import androidx.room.Entity

/**
 * liveAt is kept as raw text, and omrMinutes, attendeeCount, hasAttempted and hasCorrections take
 * defaults when omitted.
 */
@Entity(tableName = "live_exams")
data class LiveExamEntity(
    @PrimaryKey val id: Int,
    val topic: String,
    val slug: String,
    val description: String?,
    val marks: Int,
    val passingMarks: Int,
    val negativeMarks: Int,
    val duration: Int,
    val omrMinutes: Int = 0,
    val liveAt: String?,
    val subjectId: Int,
    val questionsCount: Int,
    val attendeeCount: Int = 0,
    val hasAttempted: Boolean = false,
    val hasCorrections: Boolean = false,
    val isHtml: Boolean,
)
