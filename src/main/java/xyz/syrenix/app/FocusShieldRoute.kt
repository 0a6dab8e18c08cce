/*
 * Puts the focus shield screen behind a callable route object: the constructor holds the app,
 * preferences, connectivity flag, coroutine scope and drawer state, and invoke passes them to the
 * screen when the destination is composed.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.FocusShieldScreen

internal class FocusShieldRoute(
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // DrawerState.open is a suspend function, so the drawer callback launches it in the held
        // scope rather than calling it directly.
        FocusShieldScreen(
            api = app.api,
            prefs = prefsState,
            isOnline = isOnline,
            onOpenDrawer = { scope.launch { drawerState.open() } },
        )
    }
}
