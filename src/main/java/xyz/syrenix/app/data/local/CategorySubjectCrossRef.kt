package xyz.syrenix.app.data.local

import androidx.room.Entity

/**
 * Links a category to a subject; one row per pair.
 */
@Entity(tableName = "category_subject_cross_ref", primaryKeys = ["categoryId", "subjectId"])
data class CategorySubjectCrossRef(
    val categoryId: Int,
    val subjectId: Int,
)
