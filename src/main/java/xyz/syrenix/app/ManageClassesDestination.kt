/*
 * Renders the class-management route by passing ManageClassesScreen the DAO, the app's prefs and
 * sync repository, and the caller's prefs state, sync state and online flag. Back pops the stack;
 * activating a class hands the scope, drawer state and home route to navigateTop.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.ui.screens.ManageClassesScreen

internal class ManageClassesDestination(
  private val dao: T20Dao,
  private val app: SyreNixApp,
  private val prefsState: UserPrefsState,
  private val syncState: SyncProgressState,
  private val isOnline: Boolean,
  private val navController: NavHostController,
  private val scope: CoroutineScope,
  private val drawerState: DrawerState,
) {
  @Composable
  operator fun invoke(
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    ManageClassesScreen(
      dao = dao,
      prefs = app.prefs,
      prefsState = prefsState,
      syncRepository = app.syncRepository,
      syncState = syncState,
      isOnline = isOnline,
      onBack = { navController.popBackStack() },
      onClassActivated = { navigateTop(scope, navController, drawerState, "home") },
    )
  }
}
