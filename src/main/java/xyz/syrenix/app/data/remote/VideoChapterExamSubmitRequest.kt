/*
 * Holds the results of one exam on a video's chapter: question counts, accuracy and watched
 * minutes. Gson sends it under the snake_case keys given in SerializedName.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The ids and counts must be supplied. Chapter, study task and title default to null, and watched
 * minutes to 0. By default Gson leaves null fields out of the JSON.
 */
data class VideoChapterExamSubmitRequest(
    @SerializedName("video_id")
    val videoId: Int,
    @SerializedName("subject_id")
    val subjectId: Int,
    @SerializedName("chapter_id")
    val chapterId: Int? = null,
    @SerializedName("study_task_id")
    val studyTaskId: Int? = null,
    @SerializedName("video_title")
    val videoTitle: String? = null,
    @SerializedName("total_questions")
    val totalQuestions: Int,
    @SerializedName("correct_count")
    val correctCount: Int,
    @SerializedName("wrong_count")
    val wrongCount: Int,
    @SerializedName("accuracy_percent")
    val accuracyPercent: Double,
    @SerializedName("watched_minutes")
    val watchedMinutes: Int = 0
)
