/*
 * Shows the apply button's text, which becomes an ellipsis while the shared applying flag is true;
 * reading applying.value here makes the label recompose whenever that flag changes.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

class ReferralApplyButtonLabel(
    private val applying: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Label() {
        Text(
            if (applying.value) "..." else "প্রয়োগ",
            fontWeight = FontWeight.Bold,
        )
    }
}
