/*
 * Wraps the videos screen as a navigation destination body, supplying the DAO, the app's api, user
 * preferences and connectivity, and routing the menu and sign-in callbacks to the drawer and the
 * "auth" route.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import kotlinx.coroutines.launch

import xyz.syrenix.app.ui.screens.VideosScreen

/**
 * isOnline is a plain Boolean fixed at construction, so the screen sees a changed value only when
 * a new instance is built with it.
 */
private class VideosComposable(
    private val dao: xyz.syrenix.app.data.local.T20Dao,
    private val app: xyz.syrenix.app.SyreNixApp,
    private val prefsState: xyz.syrenix.app.data.local.UserPrefsState,
    private val isOnline: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val drawerState: androidx.compose.material3.DrawerState,
    private val navController: androidx.navigation.NavHostController
){
        @Composable
        operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
            VideosScreen(
                dao = dao,
                api = app.api,
                prefsState = prefsState,
                isOnline = isOnline,
                onMenu = { scope.launch { drawerState.open() } },
                onAuth = { navController.navigate("auth") },
            )
        }
    }
