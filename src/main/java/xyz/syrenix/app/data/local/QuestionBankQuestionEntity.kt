/*
 * Room row for one question in a bank, keyed by id plus questionBankId so the same question id may
 * recur across banks.
 */
package xyz.syrenix.app.data.local

import androidx.room.Entity

@Entity(
    tableName = "question_bank_questions",
    primaryKeys = ["id", "questionBankId"]
)
/**
 * questionNo defaults to 0 when not given.
 */
data class QuestionBankQuestionEntity(
    val id: Int,
    val title: String?,
    val html: String?,
    val question: String?,
    val answer1: String?,
    val answer2: String?,
    val answer3: String?,
    val answer4: String?,
    val correctAnswer: String?,
    val explanation: String?,
    val questionBankId: Int,
    val updatedAt: String?,
    val questionNo: Int = 0,
)
