/*
 * Renders the focus shield entry of a lazy list as a tappable outlined card whose border colour
 * reflects whether the shield is live, then hands the inner layout to ShieldCardContent.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.focus.FocusShieldConfig
import xyz.syrenix.app.focus.FocusShieldStore
import xyz.syrenix.app.focus.LocalUsageSnapshot
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo

/**
 * Reads shieldCfg.value during composition, so the card recomposes whenever that config state
 * changes; localUsageSnap is not read here, only passed on.
 */
@Composable
internal fun LazyItemScope.ShieldItemContent(
    onOpenFocusShield: () -> Unit,
    shieldCfg: State<FocusShieldConfig>,
    localUsageSnap: MutableState<LocalUsageSnapshot?>,
) {
    // The shield counts as live when switched on manually or inside a scheduled window
    val isShieldLive = shieldCfg.value.isShieldOn ||
        FocusShieldStore.isInsideScheduledWindow(shieldCfg.value)
    // A tap anywhere on the card calls onOpenFocusShield; the border is emerald at 40% alpha when
    // live, indigo at 40% otherwise.
    OutlinedCard(
        onClick = onOpenFocusShield,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
        border = BorderStroke(
            1.2.dp,
            if (isShieldLive) T20Emerald.copy(alpha = 0.4f) else T20Indigo.copy(alpha = 0.4f),
        ),
    ) {
                // Passes the MutableState holder itself, not its current value.
                ShieldCardContent(isShieldLive, localUsageSnap)
    }
}
