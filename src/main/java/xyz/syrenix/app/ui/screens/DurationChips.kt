/*
 * Shows a fixed list of duration options as clickable rounded Surfaces and writes the chosen
 * minute count into the shared selectedDurationMin state. A chip counts as picked when that state
 * equals its minutes. Because the values are distinct, at most one chip is highlighted, and none
 * is when the state holds an unlisted value.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

@Composable
internal fun DurationChips(
    selectedDurationMin: MutableState<Int>,
) = @Composable {
    // Each pair is minutes to label. 0 is compared like any other value, so a state of 0
    // highlights the last chip.
    listOf(30 to "৩০ মি.", 60 to "১ ঘণ্টা", 120 to "২ ঘণ্টা", 180 to "৩ ঘণ্টা", 0 to "বন্ধ না করা পর্যন্ত").forEach { (mins, lbl) ->
        val picked = selectedDurationMin.value == mins
        Surface(
            onClick = remember(mins) { { selectedDurationMin.value = mins } },
            shape = RoundedCornerShape(10.dp),
            color = if (picked) androidx.compose.ui.graphics.Color(0xFFFDE047) else androidx.compose.ui.graphics.Color.White.copy(alpha = 0.16f),
        ) {
            // DurationChipLabel returns a lambda, so the trailing () is what actually emits the
            // text.
            DurationChipLabel(picked, lbl)()
        }
    }
}
