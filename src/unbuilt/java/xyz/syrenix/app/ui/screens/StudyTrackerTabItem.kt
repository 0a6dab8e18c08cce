package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class StudyTrackerTabItem(
    private val selectedTab: MutableState<TrackerTab>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Composable
    override operator fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // Reading the value here makes this item recompose when the tab changes.
        val selected = selectedTab.value
        // Created once; it always writes to the state held by this item.
        val onSelected = remember {
            { next: TrackerTab ->
                selectedTab.value = next
            }
        }
        TrackerTabBar(selected, onSelected)
    }
}
