/*
 * Row-scoped label whose text switches between two captions depending on the shared expanded flag.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.remote.TrackerRelatedVideoDto

internal class StudyTrackerPlanVideosToggleLabel(
    private val videos: List<TrackerRelatedVideoDto>,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading expanded.value here makes this label recompose whenever the flag changes.
        val isExpanded = expanded.value
        // The collapsed caption appends the video count, so five videos show "(5)".
        Text(text = if (isExpanded) "কম দেখুন" else "সব দেখুন (${videos.size})")
    }

}
