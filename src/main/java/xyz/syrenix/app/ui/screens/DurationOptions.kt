/*
 * Shows duration presets as selectable chips backed by a caller-owned MutableState of minutes.
 * Each chip compares its minutes with the current value to decide whether it is highlighted.
 * Clicking a chip writes its minutes into that state, so every chip recomposes with the new
 * selection.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Duration presets shown as chips.
 */
class DurationOptions(
    private val selectedDurationMin: MutableState<Int>,
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun FlowRowScope.Content() {
        // A stored value outside these five, such as 45, leaves every chip unhighlighted. Clicking
        // a chip sets the state to one of the five again.
        listOf(
            30 to "৩০ মি.",
            60 to "১ ঘণ্টা",
            120 to "২ ঘণ্টা",
            180 to "৩ ঘণ্টা",
            0 to "বন্ধ না করা পর্যন্ত",
        ).forEach { (m, label) ->
            val active = selectedDurationMin.value == m
            // The active chip gets opaque yellow and the others get white at 16% alpha. The active
            // flag is also passed to FocusShieldChipLabel.
            Surface(
                onClick = { selectedDurationMin.value = m },
                shape = RoundedCornerShape(10.dp),
                color = if (active) Color(0xFFFDE047)
                else Color.White.copy(alpha = 0.16f),
            ) { FocusShieldChipLabel(label, active) }
        }
    }
}
