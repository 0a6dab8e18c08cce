/*
 * Maps one row of the subjects table, keyed by id; parentId may be null and is indexed, and Room
 * stores each Boolean column as 0 or 1.
 */
package xyz.syrenix.app.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "subjects", indices = [Index("parentId")])
data class SubjectEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val slug: String,
    val parentId: Int?,
    val mcq: Boolean,
    val modelTest: Boolean,
    val liveExam: Boolean,
    val questionBank: Boolean,
    val video: Boolean,
    val notes: Boolean,
    val active: Boolean,
)
