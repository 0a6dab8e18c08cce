/*
 * Room row for the courses table, where each property maps to one column and nullable properties
 * become nullable columns.
 */
package xyz.syrenix.app.data.local

import androidx.room.PrimaryKey
import androidx.room.Entity

@Entity(tableName = "courses")
data class CourseEntity(
    @PrimaryKey val id: Int,
    val title: String,
    val subtitle: String?,
    val slug: String,
    val thumbnail: String?,
    val coverImage: String?,
    val feature1: String?,
    val feature2: String?,
    val feature3: String?,
    val classes: String?,
    val sheets: String?,
    val exams: String?,
    val leftContent: String?,
    val rightContent: String?,
    val price: Double,
    val salePrice: Double?,
    val validity: Int,
    val sortOrder: Int = 0,
)
