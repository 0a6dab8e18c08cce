package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.MutableState

/**
 * Renders a single `FilterChip` for the VideoScreen's subject filter row,
 * used as the item content of the `items` block inside a `LazyRow`.
 */
internal class VideoSubjectChipItem(
    private val items: List<Triple<Int, String, Int>>,
    private val selectedSubjectFilter: MutableState<Int?>,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (idx, subName, count) = items[index]
        // A null filter means no subject is chosen, so every chip shows unselected; otherwise only
        // the chip whose idx matches is selected.
        val selected = selectedSubjectFilter.value?.let { it == idx } == true
        // Keyed on idx, not the list position, so the handler is rebuilt when a different subject
        // lands at this index.
        val onClick = androidx.compose.runtime.remember(idx) {
            filterClickHandler(idx, selectedSubjectFilter)
        }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { chipLabel(subName, count) },
        )
    }
}
