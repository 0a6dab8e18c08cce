package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState

/** Decreases the font scale by 0.1 through [UserPrefs]. */
internal suspend fun decreaseFontScale(prefs: UserPrefs, prefsState: UserPrefsState) {
    // Steps from the passed state's value, so a scale of 1.0 becomes about 0.9.
    prefs.setFontScale(prefsState.fontScale - 0.1f)
}
