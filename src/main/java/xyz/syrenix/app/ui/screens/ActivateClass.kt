/*
 * Stores the class slug and display text as the active class in preferences, then notifies the
 * caller.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.local.UserPrefs

suspend fun activateClass(prefs: UserPrefs, cls: AcademicClassEntity, display: String, onClassActivated: () -> Unit) {
    prefs.setActiveClass(cls.slug, display)
    onClassActivated()
}
