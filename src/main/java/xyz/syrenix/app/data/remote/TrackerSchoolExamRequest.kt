/*
 * Request body for one school exam score, which Gson writes out with snake_case keys such as
 * exam_name and total_marks.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerSchoolExamRequest(
    @SerializedName("exam_name") val examName: String,
    @SerializedName("marks_obtained") val marksObtained: Double,
    @SerializedName("total_marks") val totalMarks: Double,
    @SerializedName("study_plan_subject_id") val studyPlanSubjectId: Int? = null,
)
