/*
 * Builds the icon and text for the focus shield's main button, switching on whether blocking is
 * active. While blocking, it shows the unlock icon and chooses between two labels by
 * config.value.pinLockEnabled. While idle, it shows the shield icon and a single start label.
 * config.value is read inside the returned lambda, so a change to that state recomposes the label.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.focus.FocusShieldConfig

@Composable
internal fun FocusShieldButtonLabel(
    isBlockingNow: Boolean,
    config: State<FocusShieldConfig>,
) = @Composable {
    // A null contentDescription marks the icon as decorative, leaving the Text beside it as the
    // readable label.
    Icon(if (isBlockingNow) Icons.Default.LockOpen else Icons.Default.Shield, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text(
        if (isBlockingNow) {
            // The PIN flag is only consulted while blocking, so it has no effect on the label when
            // the shield is off.
            if (config.value.pinLockEnabled) "🔐 প্যারেন্ট পিন দিয়ে বন্ধ করুন" else "ফোকাস শিল্ড বন্ধ করুন"
        } else "🛡️ ফোকাস শিল্ড চালু করুন",
        fontWeight = FontWeight.ExtraBold,
    )
}
