/*
 * Turns a picked related video into an exam launch request tied to the task it came from.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState

import xyz.syrenix.app.data.remote.TrackerRelatedVideoDto
import xyz.syrenix.app.data.remote.TrackerTaskDto

private class TrackerVideoExamHandler(
    private val task: TrackerTaskDto,
    private val activeVideoExam: MutableState<VideoExamLaunchTarget?>,
) : (TrackerRelatedVideoDto) -> Unit {
    override fun invoke(v: TrackerRelatedVideoDto) {
        // Each call replaces any earlier target. returnTaskId holds the owning task's id, while
        // the other fields are copied from the video.
        activeVideoExam.value =
            VideoExamLaunchTarget(
                videoId = v.id,
                videoTitle = v.title,
                subjectId = v.subjectId,
                chapterId = v.chapterId,
                returnTaskId = task.id,
            )
    }
}
