/*
 * Shows one referral item's reward as a small bold green badge. The text puts a plus sign and the
 * item's rewardDays before a fixed suffix.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.remote.ReferralItemDto
import xyz.syrenix.app.ui.theme.t20Emerald

class ReferralRewardLabel(private val item: ReferralItemDto) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            "+${item.rewardDays} দিন",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = t20Emerald,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
