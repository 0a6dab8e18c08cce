/*
 * Room entity for one multiple-choice question row, with four answers, the correct answer and a
 * chapter id.
 */
package xyz.syrenix.app.data.local

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Entity

/**
 * The question property maps to the column questionHtml, so SQL queries must use that column name.
 */
@Entity(tableName = "mcq_questions")
data class McqQuestionEntity(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "questionHtml") val question: String,
    val answer1: String,
    val answer2: String,
    val answer3: String,
    val answer4: String,
    val correctAnswer: String,
    val explanation: String?,
    val chapterId: Int,
    val updatedAt: String?,
    val questionText: String? = null,
    val subjectId: Int = 0,
    val sortOrder: Int = 0,
)
