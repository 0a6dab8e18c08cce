/*
 * Lays out the inside of a button row: a small quiz icon, a 6 dp gap, then one bold text label
 * whose wording depends on whether a best score exists.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

private class BestScoreButtonContent(
private val bestScore: Double?
) {
    @Composable
    fun RowScope.Content() {
        // contentDescription is null, so accessibility services skip the icon and the label beside
        // it carries the meaning.
        Icon(
            Icons.Default.Quiz,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        // Any non-null bestScore, even 0.0, selects the first label. Only null selects the second.
        // Long labels are cut to one line with an ellipsis.
        Text(
            if (bestScore != null) "📝 অধ্যায় MCQ টেস্ট আবার দিন (হোমওয়ার্ক + ট্র্যাকার %)" else "📝 অধ্যায় MCQ টেস্ট শুরু করুন (হোমওয়ার্ক + ট্র্যাকার %)",
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
