/*
 * Implementing the composable two-parameter function type lets an instance be passed wherever such
 * content is expected; invoke reads app.syncRepository on each composition and gives
 * SelfTestScreen the DAO, that repository and a drawer-opening callback.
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

// Content of the self-test destination in the main navigation graph.
internal class SelfTestNavContent(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : @Composable (
        AnimatedContentScope,
        NavBackStackEntry,
    ) -> Unit {
    @Suppress("DEPRECATION")
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val syncRepo = app.syncRepository
        // The launch is needed because drawerState.open suspends; keying remember on scope and
        // drawerState reuses one lambda across recompositions.
        val onOpenDrawer = remember<() -> Unit>(scope, drawerState) { { scope.launch { drawerState.open() } } }
        SelfTestScreen(
            dao = dao,
            syncRepository = syncRepo,
            onOpenDrawer = onOpenDrawer,
        )
    }
}
