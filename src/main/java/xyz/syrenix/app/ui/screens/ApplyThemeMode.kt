/*
 * Passes the chosen theme mode number unchanged to the user preferences store.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.UserPrefs

suspend fun applyThemeMode(prefs: UserPrefs, next: Int) {
    prefs.setThemeMode(next)
}
