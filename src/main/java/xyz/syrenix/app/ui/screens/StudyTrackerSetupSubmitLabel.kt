/*
 * Supplies the content of the study-plan submit control: a small white spinner while isSubmitting
 * is true, and a bold caption otherwise.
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

internal class StudyTrackerSetupSubmitLabel(
    private val isSubmitting: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // isSubmitting is a val, so this label switches only when the caller builds a new instance
        // with the other value.
        if (isSubmitting) {
            // The 20.dp size and 2.dp stroke keep the spinner small enough to sit in the row in
            // place of the caption.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = "🚀 স্টাডি প্ল্যান শুরু করুন",
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }

}
