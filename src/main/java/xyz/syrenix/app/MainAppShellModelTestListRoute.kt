/*
 * Hosts the model test list in the shell. It opens the drawer through the shared scope, pushes an
 * "mt/{id}" route for a chosen test, and hands self-test to navigateTop along with the same scope
 * and drawer state.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.ModelTestListScreen

class MainAppShellModelTestListRoute(
    private val dao: T20Dao,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(slotScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Opening a test pushes a plain route onto the back stack; for example, mtId 3 becomes
        // "mt/3", which lines up with the "mtId" argument the exam route reads.
        ModelTestListScreen(
            dao = dao,
            onOpenDrawer = {
                scope.launch { drawerState.open() }
            },
            onOpenTest = { mtId -> navController.navigate("mt/$mtId") },
            onSelfTest = {
                navigateTop(
                    scope = scope,
                    navController = navController,
                    drawerState = drawerState,
                    route = "self_test",
                )
            },
        )
    }
}
