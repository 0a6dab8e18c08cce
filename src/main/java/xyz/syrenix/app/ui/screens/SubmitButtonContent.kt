/*
 * Shows a submit button's content: a small white progress spinner while submitting, or a bold
 * launch label otherwise. The state is fixed when the object is built, so a new instance is needed
 * to switch views. Content can be called only where a RowScope is in context.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class SubmitButtonContent(private val isSubmitting: Boolean) {

    @Composable
    context(rowScope: RowScope)
    fun Content() {
        // Only one of the two is shown at a time, so the spinner takes the label's place.
        if (isSubmitting) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                "🚀 স্টাডি প্ল্যান শুরু করুন",
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
