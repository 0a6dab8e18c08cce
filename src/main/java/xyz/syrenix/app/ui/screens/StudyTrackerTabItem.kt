/*
 * Renders the tracker tab bar as a lazy-list item, reading the selected tab from shared state and
 * writing taps back to it, which recomposes the bar.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class StudyTrackerTabItem(
    private val selectedTab: MutableState<TrackerTab>,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        val selected = selectedTab.value
        val onSelected = remember {
            { next: TrackerTab ->
                selectedTab.value = next
            }
        }
        TrackerTabBar(selected, onSelected)
    }
}
