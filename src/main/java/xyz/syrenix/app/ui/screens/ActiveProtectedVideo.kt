package xyz.syrenix.app.ui.screens

/**
 * Identifies the protected video currently loaded into the player.
 *
 * [streamUrl] is the resolved source actually loaded, or null if none.
 *
 * [subjectId]/[chapterId]/[studyTaskId] define the scope of this video.
 * They default to "no part attached" (0 and null) when no explicit scope
 * is given.
 */
internal data class ActiveProtectedVideo(
    val videoId: Int,
    val title: String,
    val streamUrl: String?,
    val isOffline: Boolean,
    val watermark: String?,
    val subjectId: Int = 0,
    val chapterId: Int? = null,
    val studyTaskId: Int? = null,
)
