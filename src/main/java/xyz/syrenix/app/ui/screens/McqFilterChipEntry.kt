/*
 * Draws the filter chip at position i. It shows as selected when filterMode holds that same index,
 * and clicks go through filterModeClick.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
internal fun LazyItemScope.McqFilterChipEntry(
    i: Int,
    items: List<String>,
    filterMode: MutableIntState
) {
    val item = items[i]
    FilterChip(
        selected = filterMode.intValue == i,
        onClick = filterModeClick(i, filterMode),
        label = { filterChipLabel(item) },
    )
}
