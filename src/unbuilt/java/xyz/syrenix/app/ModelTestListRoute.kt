/*
 * Renders the model test list for a back-stack entry and wires its three callbacks: opening the
 * navigation drawer, pushing an exam destination for a chosen test, and switching to the self-test
 * section through navigateTop.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.ModelTestListScreen

class ModelTestListRoute(
    private val dao: T20Dao,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // drawerState.open() suspends, so it is launched in the injected scope rather than run
        // inline.
        val onMenu: () -> Unit = remember(scope, drawerState) {
            { scope.launch { drawerState.open() } }
        }
        // Builds the route from the id, so id 7 navigates to "mt/7"; remember keeps one lambda for
        // as long as navController is unchanged.
        val onModelTest: (Int) -> Unit = remember(navController) {
            { mtId -> navController.navigate("mt/$mtId") }
        }
        val onSelfTest: () -> Unit = remember(scope, drawerState, navController) {
            { navigateTop(scope, navController, drawerState, "self_test") }
        }
        ModelTestListScreen(
            dao = dao,
            onMenuClick = onMenu,
            onModelTest = onModelTest,
            onSelfTest = onSelfTest,
        )
    }
}
