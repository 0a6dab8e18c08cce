package xyz.syrenix.app.ui.screens

/**
 * Chapter and study-task ids default to null, so callers may omit them.
 */
data class VideoExamLaunchTarget(
    val videoId: Int,
    val title: String,
    val subjectId: Int,
    val chapterId: Int? = null,
    val studyTaskId: Int? = null,
)
