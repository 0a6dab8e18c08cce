/*
 * Wraps the revision deck screen as a navigation destination body, giving it the DAO and the app's
 * sync repository and opening the drawer on request.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import kotlinx.coroutines.launch

import xyz.syrenix.app.ui.screens.RevisionDeckScreen

private class RevisionDeckComposable(
    private val dao: xyz.syrenix.app.data.local.T20Dao,
    private val app: xyz.syrenix.app.SyreNixApp,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val drawerState: androidx.compose.material3.DrawerState
){
        @Composable
        operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
            // syncRepository is read from the app object each time invoke composes; the drawer
            // opens in a launched coroutine since DrawerState.open is a suspending call.
            RevisionDeckScreen(
                dao = dao,
                syncRepository = app.syncRepository,
                onOpenDrawer = { scope.launch { drawerState.open() } },
            )
        }
    }
