/*
 * Renders a permission prompt made of a heading, an explanatory paragraph and a row of two
 * buttons, one per Android setting. Each button is enabled only while its MutableState flag is
 * false. A click writes a key ("usage" or "overlay") into showDisclosureDialog instead of
 * requesting the permission itself, so whoever owns that state decides what to show next. The
 * label composables read the same flags, so when the owner flips a flag to true the matching
 * button disables, turns emerald and shows its checkmark label.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

// ----------------------------------------------------------------
// In-card permission hint + grant buttons
// ----------------------------------------------------------------

@Composable
internal fun ColumnScope.FocusShieldCardContent(hasUsageAccess: MutableState<Boolean>, showDisclosureDialog: MutableState<String?>, hasOverlayPerm: MutableState<Boolean>) {
    // The 16dp padding sets the inner margin of the enclosing card, and spacedBy puts a fixed 10dp
    // between the heading, the paragraph and the button row.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "⚙️ ২টি অনুমতি দিন (একবারই, ১০০% নিরাপদ)",
            style = MaterialTheme.typography.titleSmall,
            color = Color(0xFF92400E),
            fontWeight = FontWeight.ExtraBold
        )
        Text(
            "কোন অ্যাপ কতক্ষণ চলেছে তা মাপতে ও পড়ার সময় ডিস্ট্র্যাক্টিং অ্যাপ লক করতে নিচের ২টি Android সেটিং চালু করুন। আমরা আপনার ব্যক্তিগত মেসেজ বা ফাইল কখনোই পড়ি না।",
            style = MaterialTheme.typography.bodySmall,
            color = Color(0xFF78350F)
        )
        // Both buttons use weight(1f), so they split whatever width is left after the 8dp gap
        // equally.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This button is enabled only while hasUsageAccess is false. After the grant the
            // disabled colours apply, giving an emerald button with white text.
            Button(
                onClick = { showDisclosureDialog.value = "usage" },
                modifier = Modifier
                    .weight(1f),
                enabled = !hasUsageAccess.value,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (hasUsageAccess.value) T20Emerald else T20Indigo,
                    disabledContainerColor = T20Emerald,
                    disabledContentColor = Color.White
                )
            ) {
                FocusShieldUsageButtonLabel(hasUsageAccess)
            }
            // This mirrors the usage button for the overlay permission. It writes "overlay" into
            // the dialog key and uses rose while the permission is not yet granted.
            Button(
                onClick = { showDisclosureDialog.value = "overlay" },
                modifier = Modifier
                    .weight(1f),
                enabled = !hasOverlayPerm.value,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (hasOverlayPerm.value) T20Emerald else T20Rose,
                    disabledContainerColor = T20Emerald,
                    disabledContentColor = Color.White
                )
            ) {
                FocusShieldOverlayButtonLabel(hasOverlayPerm)
            }
        }
    }
}

@Composable
internal fun RowScope.FocusShieldUsageButtonLabel(hasUsageAccess: MutableState<Boolean>) {
    Text(
        if (hasUsageAccess.value) "১/২ ✓ ইউসেজ অ্যাক্সেস"
        else "১/২ ⚠ ইউসেজ অ্যাক্সেস দিন"
    )
}

@Composable
internal fun RowScope.FocusShieldOverlayButtonLabel(hasOverlayPerm: MutableState<Boolean>) {
    Text(
        if (hasOverlayPerm.value) "২/২ ✓ ওভারলে অনুমতি"
        else "২/২ ⚠ ওভারলে অনুমতি দিন"
    )
}
