package xyz.syrenix.app.ui.screens

/** The video currently active on the Home screen. */
internal data class HomeActiveVideo(
    val videoId:   Int,
    val title:     String,
    val streamUrl: String?,
    val isOffline: Boolean,
    val watermark: String,
    val subjectId: Int,
    val chapterId: Int?,
)
