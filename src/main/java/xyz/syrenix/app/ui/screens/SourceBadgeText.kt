/*
 * Renders a flashcard badge label: on the back side a fixed heading in T20Emerald, on the front
 * the card's sourceLabel after a question-mark emoji in T20Indigo.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo

@Composable
private fun SourceBadgeText(showingBack: Boolean, card: FlashcardItem) {
    // One line with an ellipsis, so a long sourceLabel is cut off instead of growing the badge.
    Text(
        text = if (showingBack) "💡 সঠিক উত্তর ও ব্যাখ্যা" else "❓ ${card.sourceLabel}",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        color = if (showingBack) T20Emerald else T20Indigo,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
