/*
 * Fills a Row with a 16 dp play icon, a 4 dp gap and a bold small label, picking one of two label
 * texts by whether the video is saved offline.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.TrackerInlineVideoRowButton(isOfflineSaved: Boolean) {
    // A null content description leaves the icon out of accessibility, so only the label beside it
    // is announced.
    Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text(if (isOfflineSaved) "অফলাইন প্লে" else "ভিডিও দেখুন", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
}
