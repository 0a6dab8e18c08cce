/*
 * Picks the icon from the caller's shared landscape flag: an exit-fullscreen glyph while it is
 * true, a screen-rotation glyph otherwise.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
private fun FullscreenToggleIcon(isLandscape: MutableState<Boolean>) {
    // Reading value here makes the icon swap whenever the caller flips the flag.
    Icon(
        if (isLandscape.value) Icons.Default.FullscreenExit else Icons.Default.ScreenRotation,
        contentDescription = "Rotate Full Screen",
        tint = Color.White
    )
}
