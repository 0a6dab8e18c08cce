/*
 * Renders one playback speed as small bold white text with an x suffix, padded so it can sit
 * inside a chip that its caller supplies.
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

@Composable
private fun SpeedLabel(spd: Float) {
    // A Float prints with its decimal part, so 1.0f shows as 1.0x and 1.25f as 1.25x.
    Text(
        "${spd}x",
        modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
