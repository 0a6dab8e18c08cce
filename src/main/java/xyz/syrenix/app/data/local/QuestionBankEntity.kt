/*
 * Room row for a question bank, keyed by id plus categoryId so one bank id can appear under
 * several categories.
 */
package xyz.syrenix.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "question_banks",
    primaryKeys = ["id", "categoryId"]
)
data class QuestionBankEntity(
    val id: Int,
    @ColumnInfo(name = "title") val name: String,
    val slug: String,
    val description: String?,
    val categoryId: Int,
    val globalDisplay: Boolean = false,
)
