/*
 * Holds one syllabus per subject, keyed by subjectId, so upserting the same subject replaces its
 * row.
 */
package xyz.syrenix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "syllabuses")
data class SyllabusEntity(
    @PrimaryKey val subjectId: Int,
    val title: String,
    val contentHtml: String,
    val updatedAt: String? = null,
)
