/*
 * Draws the icon and label for a focus-shield button row. Both depend on whether blocking is on
 * and, while it is on, on the pinLockEnabled flag of the observed config.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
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

/**
 * isBlockingNow is fixed when the object is built, so a changed blocking state needs a new
 * instance. config is a State read during composition, so a config change recomposes the label on
 * its own.
 */
class BlockButtonContent(
    private val isBlockingNow: Boolean,
    private val config: State<FocusShieldConfig>,
) {
    @Composable
    fun RowScope.Content() {
        Icon(
            if (isBlockingNow) Icons.Filled.LockOpen else Icons.Filled.Shield,
            contentDescription = null,
        )
        Spacer(Modifier.width(8.dp))
        // There are three labels: blocking with pinLockEnabled shows the parent-PIN text, blocking
        // without it shows the plain turn-off text, and not blocking shows the turn-on text.
        // config.value is read only in the blocking branch.
        Text(
            if (isBlockingNow)
                if (config.value.pinLockEnabled) "🔐 প্যারেন্ট পিন দিয়ে বন্ধ করুন"
                else "ফোকাস শিল্ড বন্ধ করুন"
            else
                "🛡️ ফোকাস শিল্ড চালু করুন",
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
