/*
 * Draws the contents of a video action button inside a row: a small play icon, a gap, and bold
 * text whose wording depends on whether an offline copy is saved.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.VideoActionLabel(isOfflineSaved: Boolean) {
    // A null content description leaves the icon unannounced, since the text beside it names the
    // action.
    Icon(Icons.Filled.PlayArrow, null, Modifier.size(18.dp))
    Spacer(Modifier.width(4.dp))
    Text(if (isOfflineSaved) "অফলাইনে দেখুন" else "প্লে করুন", fontWeight = FontWeight.Bold)
}
