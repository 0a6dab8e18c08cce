/*
 * Wraps the permission prompt in a full-width, rounded, pale-amber card for use as one item of a
 * lazy list. It holds no state of its own: the three MutableState holders pass straight through to
 * FocusShieldCardContent, which reads the permission flags and writes the dialog key.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.ui.theme.T20Amber

@Composable
internal fun LazyItemScope.FocusShieldItemContent(hasUsageAccess: MutableState<Boolean>, showDisclosureDialog: MutableState<String?>, hasOverlayPerm: MutableState<Boolean>) {
    // The border uses T20Amber at 0.6 alpha, so it is a 1.2dp line that is 60% opaque around the
    // 20dp rounded corners.
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFBEB)),
        border = BorderStroke(1.2.dp, T20Amber.copy(alpha = 0.6f))
    ) {
        // Card's content lambda runs in ColumnScope, which is what allows the ColumnScope
        // extension FocusShieldCardContent to be called here.
        FocusShieldCardContent(hasUsageAccess, showDisclosureDialog, hasOverlayPerm)
    }
}
