/*
 * Draws a small white, extra-bold status line for a referral summary, choosing its text from the
 * remaining premium days.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.remote.ReferralSummaryResponse

internal class ReferralSummaryLabel(private val s: ReferralSummaryResponse) {
    @Composable
    operator fun invoke() {
        // When daysRemaining is 5, the first form shows 5 and the access label. At 0 or below, the
        // fixed active message is shown. A null label leaves nothing after the bullet.
        val text =
            if (s.daysRemaining > 0) "✅ প্রিমিয়াম চালু আছে (বাকি ${s.daysRemaining} দিন • ${s.premiumAccessLabel ?: ""})" else "✅ প্রিমিয়াম অ্যাক্সেস সক্রিয়"
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
