/*
 * Feeds the live exam screen from one navigation destination: constructor values and app.api are
 * passed on, while the drawer, navController and overlay flag are wrapped into remembered
 * callbacks. isOnline is a plain Boolean, fixed when the instance is built.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.LiveExamScreen

/**
 * Declares an operator invoke instead of implementing the composable function type, so an instance
 * is called like a function but is not of that type.
 */
internal class LiveExamNavContent(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
    private val fullScreenOverlayActive: MutableState<Boolean>,
) {
    @Suppress("DEPRECATION")
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val api = app.api
        // drawerState.open suspends, so it is launched in scope; keying on scope and drawerState
        // rebuilds the lambda only when either of them changes.
        val onOpenDrawer = remember<() -> Unit>(scope, drawerState) { { scope.launch { drawerState.open() } } }
        val onNavigateAuth = remember<() -> Unit>(navController) { { navController.navigate("auth") } }
        val onOverlay = remember<(Boolean) -> Unit> { { fullScreenOverlayActive.value = it } }
        // Arguments are positional, so their order must match LiveExamScreen's parameter list.
        LiveExamScreen(
            dao,
            api,
            prefsState,
            isOnline,
            onOpenDrawer,
            onNavigateAuth,
            onOverlay
        )
    }
}
