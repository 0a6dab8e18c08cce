/*
 * Syncs the stored active class, using slug "all" when the slug is blank.
 */
package xyz.syrenix.app

import xyz.syrenix.app.data.local.UserPrefsState

suspend fun syncActiveClass(app: SyreNixApp, prefsState: UserPrefsState) {
    app.syncRepository.syncClass(prefsState.activeClassSlug.ifBlank { "all" }, prefsState.activeClassName, true)
}
