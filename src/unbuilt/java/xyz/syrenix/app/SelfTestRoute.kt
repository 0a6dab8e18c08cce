/*
 * Shows the self-test screen for a back-stack entry, giving it the DAO, the application's sync
 * repository and a callback that opens the navigation drawer.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.SelfTestScreen

class SelfTestRoute(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The repository is read from the app each time this composable runs, not stored as a
        // constructor field.
        val repo = app.syncRepository
        // Keyed on scope and drawerState, so the same callback instance is reused until either
        // changes.
        val onMenu: () -> Unit = remember(scope, drawerState) {
            { scope.launch { drawerState.open() } }
        }
        SelfTestScreen(dao = dao, syncRepository = repo, onMenuClick = onMenu)
    }
}
