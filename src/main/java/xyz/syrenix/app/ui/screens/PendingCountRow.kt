/*
 * Shows a one-line Bengali notice with an amber upload icon and a pending count. The count is read
 * from a State, so the row recomposes whenever the caller updates that state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.ui.theme.T20Amber

@Composable
fun PendingCountRow(pendingCount: State<Int>) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null content description makes accessibility services skip the icon, so only the text
        // is announced.
        Icon(
            Icons.Default.CloudUpload,
            null,
            Modifier.size(18.dp),
            tint = T20Amber
        )
        Spacer(Modifier.width(8.dp))
        // Reading pendingCount.value here subscribes this row to the state. weight(1f) gives the
        // text all the width left after the 18 dp icon and 8 dp spacer, so long text wraps within
        // the row, and a count of zero is still shown as 0.
        Text(
            "⏳ ${pendingCount.value} টি অফলাইন সাবমিশন অনলাইন হলেই অটো সিঙ্ক হবে",
            Modifier.weight(1f),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold
        )
    }
}
