/*
 * Closes the drawer first, then syncs the stored active class.
 */
package xyz.syrenix.app

import androidx.compose.material3.DrawerState
import xyz.syrenix.app.data.local.UserPrefsState

suspend fun closeDrawerAndSync(
    drawerState: DrawerState,
    app: SyreNixApp,
    prefsState: UserPrefsState,
) {
    drawerState.close()
    // A blank or whitespace-only slug falls back to "all".
    app.syncRepository.syncClass(prefsState.activeClassSlug.ifBlank { "all" }, prefsState.activeClassName, true)
}
