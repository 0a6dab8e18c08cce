package xyz.syrenix.app.ui.screens

/** Lecture context for the T20 AI tab. */
data class T20AiVideoContext(
    val videoId: Int,
    val videoTitle: String,
    val subjectId: Int = 0,
    val chapterId: Int? = null,
    val timestampSec: Int? = null,
)
