package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState

/** Increases the font scale by 0.1 through [UserPrefs]. */
internal suspend fun increaseFontScale(prefs: UserPrefs, prefsState: UserPrefsState) {
    // Steps from the passed state's value, so a scale of 1.0 becomes about 1.1.
    prefs.setFontScale(prefsState.fontScale + 0.1f)
}
