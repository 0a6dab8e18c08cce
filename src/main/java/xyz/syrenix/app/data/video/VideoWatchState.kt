/*
 * One video's stored progress; defaults mean unwatched, with no exam score yet.
 */
package xyz.syrenix.app.data.video

data class VideoWatchState(
    val videoId: Int,
    val watchedSeconds: Int = 0,
    val durationSeconds: Int = 0,
    val percent: Int = 0,
    val completed: Boolean = false,
    val bestMcqScore: Double? = null,
)
