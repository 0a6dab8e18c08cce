/*
 * Wires the home screen into the app shell. The class holds the navigation controller, drawer,
 * coroutine scope and two pieces of caller-owned mutable state. Each call to invoke composes
 * HomeScreen with callbacks that turn its events into route changes, drawer opening, sync
 * launches, theme changes and writes to the shared overlay and AI-video state.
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
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.ui.screens.HomeScreen
import xyz.syrenix.app.ui.screens.T20AiVideoContext
import xyz.syrenix.app.ui.theme.LocalIsDarkTheme

/**
 * Constructor values stay fixed for the instance; isOnline is a plain Boolean, so a changed
 * connection state needs a new instance, while the two MutableState fields are written here and
 * read by whoever owns them.
 */
class MainAppShellHomeRoute(
    private val prefsState: UserPrefsState,
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val syncState: SyncProgressState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
    private val pendingAiVideoCtx: MutableState<T20AiVideoContext?>,
    private val fullScreenOverlayActive: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(slotScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Read during composition and captured by the day/night callback, so a toggle uses the
        // theme shown as of the latest recomposition.
        val isDarkTheme = LocalIsDarkTheme.current
        // Taken from app on every composition, so HomeScreen gets whatever api instance app holds
        // at that moment.
        val api = app.api
        // The callbacks are plain lambdas, so suspending work (opening the drawer, syncing,
        // changing the theme) is launched in scope. The built route strings must match routes in
        // the nav graph, or navigate throws; for example, subjectId 7 becomes "subject/7".
        HomeScreen(
            prefs = prefsState,
            dao = dao,
            api = api,
            syncState = syncState,
            isOnline = isOnline,
            onOpenDrawer = {
                scope.launch { drawerState.open() }
            },
            onOpenClassPicker = {
                navController.navigate("manage_classes")
            },
            onOpenSearch = {
                navController.navigate("search")
            },
            onOpenProfile = {
                navController.navigate("auth")
            },
            onOpenSubject = { subjectId ->
                navController.navigate("subject/$subjectId")
            },
            onNavigate = { topic ->
                navigateTop(
                    scope = scope,
                    navController = navController,
                    drawerState = drawerState,
                    route = topic,
                )
            },
            onSyncNow = {
                scope.launch { syncActiveClass(app, prefsState) }
            },
            onToggleDayNight = {
                scope.launch {
                    // Flips relative to the theme currently shown, so a system-derived dark theme
                    // becomes an explicit light mode.
                    applyThemeMode(app, isDarkTheme)
                }
            },
            onAskAi = { videoContext ->
                openT20AiForVideo(navController, pendingAiVideoCtx, videoContext)
            },
            onFullScreenOverlayChanged = { active ->
                fullScreenOverlayActive.value = active
            },
        )
    }
}
