/*
 * Renders the manage-classes screen from injected state (DAO, prefs state, sync progress and
 * online flag) plus the prefs and sync repository read from the app object. It also builds two
 * navigation callbacks: back pops the navigation stack, and home hands the "home" route to
 * navigateTop together with the shared coroutine scope and drawer state.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.data.sync.SyncRepository
import xyz.syrenix.app.ui.screens.ManageClassesScreen

/** Content of the manage-classes destination, wired to the app's prefs and sync repository. */
internal class ManageClassesScreenContent(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val syncState: SyncProgressState,
    private val isOnline: Boolean,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val prefs: UserPrefs
        val syncRepository: SyncRepository
        val onBack: () -> Unit
        val onHome: () -> Unit
        // These are read from the app object on each composition instead of being held as
        // constructor fields, so the screen gets whatever the app object holds at that moment.
        prefs = app.prefs
        syncRepository = app.syncRepository
        onBack = { navController.popBackStack() }
        onHome = { navigateTop(scope, navController, drawerState, "home") }
        ManageClassesScreen(dao, prefs, prefsState, syncRepository, syncState, isOnline, onBack, onHome)
    }
}
