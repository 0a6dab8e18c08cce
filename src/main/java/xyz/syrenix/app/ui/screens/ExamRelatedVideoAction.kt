/*
 * Turns a click on a related video into an exam launch request. It writes a VideoExamLaunchTarget,
 * carrying the owning task's id, into shared state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.remote.TrackerRelatedVideoDto
import xyz.syrenix.app.data.remote.TrackerTaskDto

internal class ExamRelatedVideoAction(
    private val task: TrackerTaskDto,
    private val activeVideoExam: MutableState<VideoExamLaunchTarget?>,
) : (TrackerRelatedVideoDto) -> Unit {
    override fun invoke(v: TrackerRelatedVideoDto) {
        activeVideoExam.value = VideoExamLaunchTarget(v.id, v.title, v.subjectId, v.chapterId, task.id)
    }
}
