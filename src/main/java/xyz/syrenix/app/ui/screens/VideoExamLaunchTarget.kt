package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.VideoEntity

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

/** The chapter exam of this video: its subject and chapter, no study task. */
internal fun VideoEntity.toExamTarget() =
    VideoExamLaunchTarget(id, title, subjectId, chapterId)
