/*
 * Builds the videos destination: the route gathers the DAO, API, preferences, connectivity flag,
 * drawer handles, controller and a shared slot for a pending AI video context, then hands screen
 * events to navigation or the drawer.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.T20AiVideoContext
import xyz.syrenix.app.ui.screens.VideosScreen

/**
 * isOnline is a plain Boolean copied at construction, so the screen gets the value from when this
 * route was built.
 */
internal class VideosRoute(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
    private val pendingAiVideoCtx: MutableState<T20AiVideoContext?>,
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Asking the AI about a video passes the controller, the shared context slot and the
        // chosen context to openT20AiForVideo, while login simply navigates to "auth".
        VideosScreen(
            dao = dao,
            api = app.api,
            prefs = prefsState,
            isOnline = isOnline,
            onOpenDrawer = { scope.launch { drawerState.open() } },
            onOpenLogin = { navController.navigate("auth") },
            onAskT20Ai = { ctx -> openT20AiForVideo(navController, pendingAiVideoCtx, ctx) },
        )
    }
}
