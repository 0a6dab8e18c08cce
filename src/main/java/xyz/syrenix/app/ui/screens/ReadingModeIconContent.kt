/*
 * Shows the reading-mode button icon, chosen from the current readTheme value.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color

@Composable
internal fun ReadingModeIconContent(readThemeState: MutableIntState) {
    val readTheme = readThemeState.intValue
    // A value of 1 shows a sun and 2 shows dark mode; every other value, including 0 or
    // out-of-range ones, shows the contrast icon.
    Icon(if (readTheme == 1) Icons.Default.WbSunny else if (readTheme == 2) Icons.Default.DarkMode else Icons.Default.Contrast, "Reading Mode", tint = Color.White)
}
