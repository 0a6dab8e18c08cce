/*
 * Carries a total count for each content type, with snake_case JSON keys mapped to camelCase
 * properties through Gson's SerializedName annotation.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Each count defaults to 0, so code constructing this class directly can leave out any of them.
 */
data class ManifestCountsDto(
    
    val categories: Int = 0,

    val subjects: Int = 0,

    val chapters: Int = 0,

    val mcqs: Int = 0,

    @SerializedName("mcq_pages")
    val mcqPages: Int = 0,

    val notes: Int = 0,

    @SerializedName("question_banks")
    val questionBanks: Int = 0,

    @SerializedName("qb_questions")
    val qbQuestions: Int = 0,

    @SerializedName("qb_pages")
    val qbPages: Int = 0,

    @SerializedName("model_tests")
    val modelTests: Int = 0,

    @SerializedName("model_test_questions")
    val modelTestQuestions: Int = 0,

    @SerializedName("live_exams")
    val liveExams: Int = 0,

    val videos: Int = 0,

    val courses: Int = 0,

    val blogs: Int = 0
)
