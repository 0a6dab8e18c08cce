package xyz.syrenix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A chapter note as NoteDto delivers it; subjectId is the chapter's subject.
 */
@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey val id: Int,
    val title: String,
    val html: String,
    val chapterId: Int,
    val updatedAt: String?,
    val subjectId: Int = 0,
)
