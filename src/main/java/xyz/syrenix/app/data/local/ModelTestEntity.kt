/*
 * Room entity for one model test row, with its name, slug, marks, duration and category id.
 */
package xyz.syrenix.app.data.local

import androidx.room.PrimaryKey
import androidx.room.Entity

/**
 * globalDisplay is false unless it is set.
 */
@Entity(tableName = "model_tests")
data class ModelTestEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val slug: String,
    val description: String?,
    val marks: Int,
    val duration: Int,
    val categoryId: Int,
    val globalDisplay: Boolean = false,
)
