/*
 * Draws one period filter chip from key and label pairs. The chip is selected when the shared
 * scorerPeriod state equals its key, and its click handler receives that key and state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class LiveExamFullScreenScorerPeriodChip(
    private val items: List<Pair<String, String>>,
    private val scorerPeriod: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (key, label) = items[index]
        // Reading the state value here makes the chip recompose when the selected period changes.
        val selected = scorerPeriod.value == key
        // The click handler is only rebuilt when the period key changes.
        val onClick = remember(key) { LiveExamFullScreenScorerClick(key, scorerPeriod) }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = LiveExamFullScreenChipLabel(label)
        )
    }
}
