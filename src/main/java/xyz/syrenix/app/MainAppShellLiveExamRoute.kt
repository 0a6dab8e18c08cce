/*
 * Connects the live exam screen to the shell by passing the local T20Dao, the app's api and the
 * preferences. The online flag becomes the screen's isLive input. Its two callbacks either open
 * the navigation drawer in a coroutine or move to the auth route.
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
import xyz.syrenix.app.ui.screens.LiveExamScreen

@Composable
internal fun MainAppShellLiveExamRoute(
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
    // A login request pushes the auth destination onto navController's back stack, so pressing
    // back returns to this exam screen.
    LiveExamScreen(
        dao = dao,
        api = app.api,
        prefs = prefsState,
        isLive = isOnline,
        onOpenDrawer = { scope.launch { drawerState.open() } },
        onOpenLogin = { navController.navigate("auth") }
    )
}
