package xyz.syrenix.app.ui.screens

/**
 * The active video together with its launch context (chapter + study-task).
 */
internal data class TrackerActiveVideo(
    val videoId: Int,
    val title: String,
    val streamUrl: String?,
    val isOffline: Boolean,
    val watermark: String,
    val subjectId: Int,
    val chapterId: Int?,
    val studyTaskId: Int?,
)
