/*
 * Click callback that, when invoked, writes a new exam launch target into shared Compose state,
 * built from the captured video's id, title, subject and chapter.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.local.VideoEntity

private class SetExamTargetAction(
private val video: VideoEntity,
private val activeExamTarget: MutableState<VideoExamLaunchTarget?>
) : () -> Unit {
    override fun invoke() {
        activeExamTarget.value = VideoExamLaunchTarget(video.id, video.title, video.subjectId, video.chapterId)
    }
}
