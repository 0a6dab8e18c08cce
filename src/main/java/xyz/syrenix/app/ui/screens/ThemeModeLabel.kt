package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.ThemeMode

/** The chip label of a theme mode on the settings screen. */
fun themeModeLabel(mode: ThemeMode): String = when (mode) {
    ThemeMode.SYSTEM -> "সিস্টেম"
    ThemeMode.LIGHT -> "লাইট"
    ThemeMode.DARK -> "ডার্ক"
    ThemeMode.SEPIA -> "সেপিয়া"
}
