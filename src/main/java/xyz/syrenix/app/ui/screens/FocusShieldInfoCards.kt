/*
 * Two read-only cards for the focus shield screen, each drawn from the FocusShieldConfig passed
 * in. HelpCard reports the permission state and lock settings and routes permission requests back
 * to the caller through onShowDisclosure. SyncCard shows today's shield minutes, the total number
 * of blocks and any tamper warning.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.focus.AppUsageTracker
import xyz.syrenix.app.focus.FocusShieldCatalog
import xyz.syrenix.app.focus.FocusShieldConfig

/** How the shield works: the two permissions, the locked app groups and the PIN rule. */
@Composable
internal fun HelpCard(
    @Suppress("UNUSED_PARAMETER") context: Context,
    config: FocusShieldConfig,
    hasUsageAccess: Boolean,
    hasOverlay: Boolean,
    onShowDisclosure: (String) -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("ℹ️ ফোকাস শিল্ড কীভাবে কাজ করে", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
            // Each permission line shows a tick or a warning. A missing permission also gets a
            // button that passes its key, "usage" or "overlay", to onShowDisclosure, and the
            // caller decides what to show.
            Text(if (hasUsageAccess) "✅ ১. ইউসেজ অ্যাক্সেস: কোন অ্যাপ কতক্ষণ চলেছে মাপা হচ্ছে" else "⚠ ১. ইউসেজ অ্যাক্সেস বন্ধ", style = MaterialTheme.typography.bodySmall)
            if (!hasUsageAccess) TextButton(onClick = { onShowDisclosure("usage") }) { Text("ইউসেজ অ্যাক্সেস চালু করুন") }
            Text(if (hasOverlay) "✅ ২. ওভারলে: লক করা অ্যাপের উপরে শিল্ড দেখাবে" else "⚠ ২. ওভারলে অনুমতি বন্ধ", style = MaterialTheme.typography.bodySmall)
            if (!hasOverlay) TextButton(onClick = { onShowDisclosure("overlay") }) { Text("ওভারলে অনুমতি দিন") }
            // Groups are listed in catalog order, keeping only those whose ids are in
            // blockedGroupIds. Blocked ids with no catalog group are left out, and with none
            // blocked the line ends right after its label.
            val locked = FocusShieldCatalog.groups.filter { it.id in config.blockedGroupIds }
            Text("🔒 লক হবে: " + locked.joinToString(", ") { "${it.emoji} ${it.label}" }, style = MaterialTheme.typography.bodySmall)
            // The PIN counts as set only when the lock is on and the stored PIN is exactly 4
            // characters; otherwise the shield is described as closable at any time.
            Text(
                if (config.pinLockEnabled && config.parentPin.length == 4) "🔐 সময়ের আগে বন্ধ করতে প্যারেন্ট পিন লাগবে"
                else "প্যারেন্ট পিন সেট নেই, যেকোনো সময় বন্ধ করা যাবে",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Today's shield counters, the figures the usage report sends with the app minutes. */
@Composable
internal fun SyncCard(config: FocusShieldConfig, @Suppress("UNUSED_PARAMETER") context: Context) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("📅 আজকের শিল্ড রিপোর্ট", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
            Text("🛡️ শিল্ড চালু ছিল: ${AppUsageTracker.formatMinutesBn(config.todayShieldMinutes)}", style = MaterialTheme.typography.bodySmall)
            // The block count is the sum of every group's count for today, or 0 for an empty map.
            Text("🚫 ব্লক করা হয়েছে: ${config.todayBlocksByGroup.values.sum()} বার", style = MaterialTheme.typography.bodySmall)
            // The tamper warning appears only when the config flags it, in the theme's error
            // colour.
            if (config.shieldTampered) {
                Text("⚠ শিল্ড এড়ানোর চেষ্টা ধরা পড়েছে", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
