package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The wrong answers of the student's live exams.
 */
data class LiveExamMistakesResponse(
    val mistakes: List<LiveExamMistakeDto> = emptyList(),
)

data class LiveExamMistakeDto(
    @SerializedName("question_id") val questionId: Int = 0,
    @SerializedName("exam_topic") val examTopic: String = "",
    @SerializedName("subject_name") val subjectName: String = "",
    @SerializedName("subject_id") val subjectId: Int = 0,
    val question: String? = null,
    val answer1: String? = null,
    val answer2: String? = null,
    val answer3: String? = null,
    val answer4: String? = null,
    @SerializedName("correct_answer") val correctAnswer: String = "",
    val explanation: String? = null,
    @SerializedName("selected_answer") val selectedAnswer: String? = null,
)
