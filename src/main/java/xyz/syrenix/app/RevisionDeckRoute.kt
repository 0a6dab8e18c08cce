/*
 * Hosts the revision deck as a route whose invoke composes the screen with the local DAO, the
 * app's sync repository and a callback that opens the navigation drawer.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.RevisionDeckScreen

internal class RevisionDeckRoute(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The sync repository is read from the app object each time invoke runs, not kept as a
        // field of the route.
        RevisionDeckScreen(
            dao = dao,
            syncRepository = app.syncRepository,
            onOpenDrawer = { scope.launch { drawerState.open() } },
        )
    }
}
