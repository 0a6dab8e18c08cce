/*
 * Connects the study tracker screen to the shell. It passes on the local T20Dao, the app's api,
 * the preferences as the screen's settings, and the online flag. Its callbacks open the drawer
 * through a launched coroutine, or go to the auth or focus_shield routes through the shared
 * navController.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.StudyTrackerScreen

@Composable
internal fun MainAppShellStudyTrackerRoute(
    dao: T20Dao,
    app: SyreNixApp,
    prefsState: UserPrefsState,
    isOnline: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER")
    animatedContentScope: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER")
    backStackEntry: NavBackStackEntry
) {
    // Both navigate calls push a new entry by route name, so back returns here; each string must
    // match a route that is registered on navController.
    StudyTrackerScreen(
        dao = dao,
        api = app.api,
        settings = prefsState,
        isOnline = isOnline,
        onOpenDrawer = { scope.launch { drawerState.open() } },
        onNavigateToAuth = { navController.navigate("auth") },
        onOpenFocusShield = { navController.navigate("focus_shield") }
    )
}
