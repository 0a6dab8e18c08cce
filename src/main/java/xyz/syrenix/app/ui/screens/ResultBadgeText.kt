/*
 * Renders a white, heavy-weight result label whose text switches between two fixed strings on
 * isRight, padded so it sits inside a badge.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ResultBadgeText(isRight: Boolean) {
    // Padding, color, size and weight are the same for both outcomes; only the text changes.
    Text(
        text = if (isRight) "\u2705 \u099c\u09be\u09a8\u09be \u09b9\u09df\u09c7 \u0997\u09c7\u099b\u09c7" else "\ud83d\udd01 \u0986\u09ac\u09be\u09b0 \u09aa\u09dc\u09ac\u09cb",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.Black
    )
}
