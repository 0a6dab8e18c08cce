/*
 * Connects the focus shield screen to the shared shell state: it passes on the app's api, the
 * current user preferences and the online flag, and turns a drawer request into a coroutine that
 * opens the drawer.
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

/**
 * Calling drawerState.open() suspends, so the click callback cannot call it directly; it is
 * launched in the caller's scope instead.
 */
@Composable
internal fun MainAppShellFocusShieldRoute(
    app: SyreNixApp,
    prefsState: UserPrefsState,
    isOnline: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    @Suppress("UNUSED_PARAMETER")
    animatedContentScope: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER")
    backStackEntry: NavBackStackEntry
) {
    // The back action and the deep-link action keep their default values.
    FocusShieldScreen(
        api = app.api,
        prefs = prefsState,
        isOnline = isOnline,
        onOpenDrawer = { scope.launch { drawerState.open() } }
    )
}
