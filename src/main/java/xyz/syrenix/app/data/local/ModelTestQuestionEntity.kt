package xyz.syrenix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A model-test question as ModelTestQuestionDto delivers it.
 */
@Entity(tableName = "model_test_questions")
data class ModelTestQuestionEntity(
    @PrimaryKey val id: Int,
    val question: String,
    val answer1: String,
    val answer2: String,
    val answer3: String,
    val answer4: String,
    val correctAnswer: String,
    val explanation: String?,
    val modelTestId: Int,
    val questionNo: Int = 0,
)
