package xyz.syrenix.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A user's attempt state for a question.
 */
@Entity(tableName = "user_attempts", primaryKeys = ["sourceType", "questionId"])
data class UserAttemptEntity(
    val sourceType: String,
    val questionId: Int,
    val chapterId: Int = 0,
    val selectedAnswer: String?,
    @ColumnInfo(name = "userAnswer") val status: String,
    @ColumnInfo(name = "saveForLater") val bookmarked: Boolean = false,
    val updatedAtMs: Long = System.currentTimeMillis(),
)
