/*
 * Frames the focus shield card body in a full-width rounded Card with a pale fill and a T20Amber
 * border at 60% alpha. All three state holders go straight to FocusShieldCardContent. This
 * function neither reads nor writes them and only supplies the frame, returned as a lambda the
 * caller must invoke.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.ui.theme.T20Amber

@Composable
internal fun FocusShieldCardItem(
    hasUsageAccess: MutableState<Boolean>,
    showDisclosureDialog: MutableState<String?>,
    hasOverlayPerm: MutableState<Boolean>,
) = @Composable {
    Card(
        modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = androidx.compose.ui.graphics.Color(0xFFFFFBEB),
        ),
        border = androidx.compose.foundation.BorderStroke(1.2.dp, T20Amber.copy(alpha = 0.6f)),
    ) {
        // hasUsageAccess and hasOverlayPerm are both MutableState<Boolean>, so swapping them would
        // still compile. Keep the order matching FocusShieldCardContent's parameters.
        FocusShieldCardContent(hasUsageAccess, showDisclosureDialog, hasOverlayPerm)
    }
}
