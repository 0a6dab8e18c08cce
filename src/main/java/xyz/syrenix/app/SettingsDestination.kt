/*
 * Hosts SettingsScreen as the body of a navigation route and passes it the preferences store, a
 * preferences snapshot and offline summary counts. It also turns two screen callbacks into opening
 * the drawer and navigating.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.OfflineSummaryCounts
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.SettingsScreen

class SettingsDestination(
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val summary: OfflineSummaryCounts,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // The first callback launches a coroutine in the given scope because DrawerState.open is a
        // suspend function, and it cannot be called directly from a plain click lambda. The second
        // callback pushes manage_classes, the same route that McqBrowseDestination opens.
        SettingsScreen(
            app.prefs,
            prefsState,
            summary,
            { scope.launch { drawerState.open() } },
            { navController.navigate("manage_classes") }
        )
    }
}
