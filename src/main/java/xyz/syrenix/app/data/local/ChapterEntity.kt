/*
 * Room row for the chapters table, keyed by an id that the caller supplies.
 */
package xyz.syrenix.app.data.local

import androidx.room.PrimaryKey
import androidx.room.Entity

/**
 * subjectId has no declared foreign key, so Room never checks that it matches a subject.
 */
@Entity(tableName = "chapters")
data class ChapterEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val slug: String,
    val description: String?,
    val mcq: Boolean,
    val modelTest: Boolean,
    val liveExam: Boolean,
    val questionBank: Boolean,
    val notes: Boolean,
    val subjectId: Int
)
