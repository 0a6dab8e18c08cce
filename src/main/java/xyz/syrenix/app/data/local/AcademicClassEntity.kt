package xyz.syrenix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Counts default to zero and active defaults to true.
 */
@Entity(tableName = "classes")
data class AcademicClassEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val bnName: String?,
    val slug: String,
    val tier: String?,
    val subtitle: String?,
    val badgeColor: String?,
    val sortOrder: Int,
    val showQuestionBank: Boolean,
    val showLiveExam: Boolean,
    val subjectsCount: Int = 0,
    val mcqsCount: Int = 0,
    val questionBanksCount: Int = 0,
    val notesCount: Int = 0,
    val active: Boolean = true,
)
