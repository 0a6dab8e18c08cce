/*
 * Builds the home screen's grid of feature shortcuts: a bold heading followed by five rows of two
 * TintedFeatureCard entries each, ten in all. Constructor values are shared by every card: isDark
 * is passed through unchanged, and onNavigate receives a fixed route string when a card's click
 * lambda runs. The only data-dependent content is the Flashcard subtitle, which switches on
 * totalMistakes. Calling the instance through invoke emits the whole block in one Column.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Announcement
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.FactCheck
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.OndemandVideo
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Style
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The instance holds no mutable state, so the content changes only when a new instance is built
 * with different arguments.
 */
internal class HomeScreenFeatureItems(
    private val isDark: Boolean,
    private val onNavigate: (String) -> Unit,
    private val totalMistakes: Int,
) {
    /**
     * As an operator fun, an instance can be called like a function. Each card's lambda calls
     * onNavigate only on click, not during composition. Each route is a literal here, so renaming
     * a destination means changing both its string and whatever consumes onNavigate.
     */
    @Composable operator fun invoke(item: LazyItemScope) {
        // The 10.dp spacing here matches the horizontal spacing in each Row, so gaps are the same
        // in both directions.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("স্টাডি ও প্র্যাকটিস হাব", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            // Modifier.weight(1f) on both cards splits the row's width equally after the 10.dp
            // gap. Alignment.Top keeps them aligned at their top edges when their heights differ.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                TintedFeatureCard("MCQ প্র্যাকটিস", "অধ্যায়ভিত্তিক", Icons.AutoMirrored.Filled.FactCheck, Color(0xFF3B82F6), isDark, Modifier.weight(1f), { onNavigate("mcq_browse") })
                TintedFeatureCard("Model Test", "পূর্ণাঙ্গ পরীক্ষা", Icons.AutoMirrored.Filled.Assignment, Color(0xFFF59E0B), isDark, Modifier.weight(1f), { onNavigate("model_tests") })
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                TintedFeatureCard("Self Test", "নিজের টেস্ট", Icons.Default.AutoAwesome, Color(0xFF8B5CF6), isDark, Modifier.weight(1f), { onNavigate("self_test") })
                TintedFeatureCard("Notes", "অধ্যায় নোটস", Icons.Default.Description, Color(0xFF10B981), isDark, Modifier.weight(1f), { onNavigate("notes_browse") })
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                TintedFeatureCard("সংশোধনী পোস্ট", "আপডেট উত্তর", Icons.AutoMirrored.Filled.Announcement, Color(0xFFEF4444), isDark, Modifier.weight(1f), { onNavigate("corrections") })
                TintedFeatureCard("Video Section", "প্রাইভেট ক্লাস", Icons.Default.OndemandVideo, Color(0xFF0EA5E9), isDark, Modifier.weight(1f), { onNavigate("videos") })
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                TintedFeatureCard("PDF Library", "অফলাইন রিডার", Icons.Default.PictureAsPdf, Color(0xFFE11D48), isDark, Modifier.weight(1f), { onNavigate("pdf_library") })
                // With totalMistakes = 3 the subtitle becomes "3টি ভুল কার্ড". With 0 or any
                // negative value the fixed fallback subtitle is shown instead.
                TintedFeatureCard("Flashcard", if (totalMistakes > 0) "${totalMistakes}টি ভুল কার্ড" else "3D সোয়াইপ ডেক", Icons.Default.Style, Color(0xFF6366F1), isDark, Modifier.weight(1f), { onNavigate("flashcards") })
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                TintedFeatureCard("Blog ও সাজেশন", "পড়ার টিপস", Icons.Default.EditNote, Color(0xFF14B8A6), isDark, Modifier.weight(1f), { onNavigate("blogs") })
                TintedFeatureCard("Courses", "প্রিমিয়াম ব্যাচ", Icons.AutoMirrored.Filled.MenuBook, Color(0xFFEC4899), isDark, Modifier.weight(1f), { onNavigate("courses") })
            }
        }
    }
}
