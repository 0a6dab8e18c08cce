package xyz.syrenix.app.data.local

import androidx.room.Entity

/**
 * Links a category to a question bank; one row per pair.
 */
@Entity(tableName = "category_question_bank_cross_ref", primaryKeys = ["categoryId", "questionBankId"])
data class CategoryQuestionBankCrossRef(
    val categoryId: Int,
    val questionBankId: Int,
)
