/*
 * Builds the focus shield status card. It picks a two-colour gradient from isBlockingNow, gives
 * the Card a transparent container, and hands the gradient plus every other argument to
 * FocusShieldContent. The card holds no state of its own. A change to isBlockingNow from the
 * caller swaps the gradient on the next recomposition.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.focus.FocusShieldConfig

/**
 * Returns a composable lambda. Every argument goes unchanged to FocusShieldContent, whose
 * MutableState holders let it update the tick, duration, PIN and dialog state.
 */
@Composable
internal fun FocusShieldStatusItem(
    isBlockingNow: Boolean,
    config: State<FocusShieldConfig>,
    context: android.content.Context,
    scope: kotlinx.coroutines.CoroutineScope,
    nowTick: MutableState<Long>,
    selectedDurationMin: MutableState<Int>,
    pinInput: MutableState<String>,
    pinError: MutableState<String?>,
    showPinUnlockDialog: MutableState<Boolean>,
    snackbarHostState: androidx.compose.material3.SnackbarHostState,
    hasUsageAccess: MutableState<Boolean>,
    showDisclosureDialog: MutableState<String?>,
    hasOverlayPerm: MutableState<Boolean>,
) = @Composable {
    // One fixed colour pair is used while blocking and another while idle. The list is rebuilt on
    // each recomposition rather than remembered.
    val gradient = if (isBlockingNow) {
        listOf(androidx.compose.ui.graphics.Color(0xFF065F46), androidx.compose.ui.graphics.Color(0xFF047857))
    } else {
        listOf(androidx.compose.ui.graphics.Color(0xFF1E1B4B), androidx.compose.ui.graphics.Color(0xFF312E81))
    }
    // The transparent container means the Card adds its rounded shape but no fill, so any
    // background comes from the content it wraps.
    Card(
        modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    ) {
        // The arguments are positional, and several share a type: showPinUnlockDialog,
        // hasUsageAccess and hasOverlayPerm are all MutableState<Boolean>. The order must match
        // FocusShieldContent's parameters exactly, or those values would be swapped without a
        // compile error.
        FocusShieldContent(
            gradient, isBlockingNow, config, context, scope, nowTick, selectedDurationMin,
            pinInput, pinError, showPinUnlockDialog, snackbarHostState, hasUsageAccess,
            showDisclosureDialog, hasOverlayPerm,
        )
    }
}
