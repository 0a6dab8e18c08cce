/*
 * Enumerates four tracker tabs, each pairing a display label with an icon from the default
 * Material icon set.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Today
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entry order fixes each tab's ordinal and the order that values() and entries return.
 */
internal enum class TrackerTab(val label: String, val icon: ImageVector) {
TODAY("আজ", Icons.Default.Today),
CYCLE("সাইকেল", Icons.Default.CalendarMonth),
TOOLS("টুলস", Icons.Default.GridView),
RANKS("র\u200d্যাংক", Icons.Default.EmojiEvents),
}
