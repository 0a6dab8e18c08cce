/*
 * Shows the total free bonus days from a referral summary as a bold emerald headline over a
 * smaller label, both centred in a padded column. The response may be null, and the text is then
 * built from a fallback value.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.ReferralSummaryResponse
import xyz.syrenix.app.ui.theme.T20Emerald

class ReferralSummaryBonusContent(
    private val response: ReferralSummaryResponse?,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(16.dp)
        ) {
            // When response is null the text reads +0; a total of 5 reads +5 followed by the day
            // word.
            Text(
                "+${response?.totalBonusDays ?: 0} দিন", 
                style = MaterialTheme.typography.headlineSmall, 
                color = T20Emerald, 
                fontWeight = FontWeight.Black
            )
            // The label uses the theme's onSurfaceVariant colour so it recedes behind the emerald
            // figure.
            Text("মোট ফ্রি বোনাস", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
