package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds this class through its constructor; any list missing
 * from the JSON then arrives as its emptyList() default.
 */
data class StructureResponse(
    @SerializedName("class_slug")
    val classSlug: String = "",
    @SerializedName("academic_classes")
    val academicClasses: List<ClassDto> = emptyList(),
    val categories: List<CategoryDto> = emptyList(),
    val subjects: List<SubjectDto> = emptyList(),
    @SerializedName("category_subjects")
    val categorySubjects: List<CategorySubjectDto> = emptyList(),
    val chapters: List<ChapterDto> = emptyList(),
    @SerializedName("question_banks")
    val questionBanks: List<QuestionBankDto> = emptyList(),
    @SerializedName("model_tests")
    val modelTests: List<ModelTestDto> = emptyList(),
    @SerializedName("live_exams")
    val liveExams: List<LiveExamDto> = emptyList(),
    val syllabuses: List<SyllabusDto> = emptyList(),
    val videos: List<VideoDto> = emptyList(),
    val courses: List<CourseDto> = emptyList(),
    val blogs: List<BlogDto> = emptyList(),
)
