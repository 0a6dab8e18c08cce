package xyz.syrenix.app.data.local

/**
 * The theme modes; each one's ordinal is the Int that UserPrefs stores as themeMode and
 * SyreNixTheme reads (0 = follow system, 1 = light, 2 = dark, 3 = sepia).
 */
enum class ThemeMode { SYSTEM, LIGHT, DARK, SEPIA }
