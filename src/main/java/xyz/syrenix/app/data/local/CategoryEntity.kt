/*
 * Room row for one category, with nullable parent and class ids and a set of boolean flags.
 */
package xyz.syrenix.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * academicClassId is stored in the classId column, and sortOrder defaults to zero.
 */
@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val slug: String,
    val parentId: Int?,
    @ColumnInfo(name = "classId") val academicClassId: Int?,
    val mcq: Boolean,
    val modelTest: Boolean,
    val liveExam: Boolean,
    val questionBank: Boolean,
    val video: Boolean,
    val notes: Boolean,
    val active: Boolean,
    val sortOrder: Int = 0,
)
