/*
 * Renders a bold title above a two-by-two grid of tinted cards, each given a trailing lambda that
 * passes one fixed route string to onNavigate. The three revision cards use routes that share the
 * "revision_status/" prefix with a status suffix, while the fourth uses "performance". The isDark
 * flag reaches every card unchanged.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAddCheck
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.PlaylistRemove
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Content of a lazy list item: an instance is invoked with the item's scope inside item { }.
 */
internal class AnswerStatsItem(
    private val isDark: Boolean,
    private val onNavigate: (String) -> Unit
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The 10 dp spacing applies between the title and each row.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("রিভিশন ও পারফরম্যান্স", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)

            // Giving both cards weight(1f) splits the row width evenly. Top alignment keeps cards
            // of unequal height flush at their top edges.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                TintedFeatureCard("Correct Answer", "সঠিক উত্তরসমূহ", Icons.AutoMirrored.Filled.PlaylistAddCheck, T20Emerald, isDark, Modifier.weight(1f)) { onNavigate("revision_status/correct") }
                TintedFeatureCard("Incorrect Answer", "ভুল উত্তর রিভিশন", Icons.Default.PlaylistRemove, T20Rose, isDark, Modifier.weight(1f)) { onNavigate("revision_status/wrong") }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // These two cards take literal ARGB colours, while the first row uses the theme
                // constants T20Emerald and T20Rose.
                TintedFeatureCard("Skipped Answer", "স্কিপ করা প্রশ্ন", Icons.AutoMirrored.Filled.Redo, Color(0xFF84CC16), isDark, Modifier.weight(1f)) { onNavigate("revision_status/skipped") }
                TintedFeatureCard("Performance", "দুর্বলতা বিশ্লেষণ", Icons.AutoMirrored.Filled.TrendingUp, Color(0xFF0EA5E9), isDark, Modifier.weight(1f)) { onNavigate("performance") }
            }
        }
    }
}
