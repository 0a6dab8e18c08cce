/*
 * Stores theme mode 1 when currently dark, otherwise mode 2.
 */
package xyz.syrenix.app

suspend fun applyThemeMode(app: SyreNixApp, currentlyDark: Boolean) { app.prefs.setThemeMode(if (currentlyDark) 1 else 2) }
