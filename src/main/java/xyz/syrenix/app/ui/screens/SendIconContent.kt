/*
 * Swaps what the send button shows based on a caller-owned flag. Because sending.value is read
 * during composition, any change the caller makes to the flag recomposes this and switches between
 * the two contents.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Content of the send button: a spinner while sending, otherwise the send icon.
@Composable
internal fun SendIconContent(sending: MutableState<Boolean>) {
    if (sending.value) {
        // Drawn at 20dp, slightly smaller than the 22dp icon, with a thin 2dp white stroke to
        // match the icon tint.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        // The auto-mirrored Send glyph flips in right-to-left layouts, and contentDescription
        // gives screen readers a label.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = "Send",
            modifier = Modifier.size(22.dp),
            tint = Color.White
        )
    }
}
