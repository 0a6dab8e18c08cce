/*
 * Renders the placeholder hint for the message input, using reply wording in an admin thread and
 * question wording otherwise.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

internal class T20AiScreenThreadHint(
    private val isAdminThread: Boolean,
) {
    @Composable
    fun t20AiScreenThreadHint() {
        // Capped at one line with an ellipsis so the hint never wraps.
        Text(
            text = if (isAdminThread) "রিপ্লাই লিখুন..." else "প্রশ্ন লিখুন...",
            fontSize = 13.5.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
