/*
 * Wires the T20 AI destination to T20AiScreen as composable navigation content: invoke reads
 * app.api, wraps the drawer, the navController's auth route and the overlay flag in remembered
 * callbacks, and passes them on with the DAO, the preference state and the isOnline flag fixed at
 * construction.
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
import xyz.syrenix.app.ui.screens.T20AiScreen

internal class T20AiNavContent(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
    private val fullScreenOverlayActive: MutableState<Boolean>,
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
        val api = app.api
        val onOpenDrawer = remember<() -> Unit>(scope, drawerState) { { scope.launch { drawerState.open() } } }
        val onNavigateAuth = remember<() -> Unit>(navController) { { navController.navigate("auth") } }
        // Remembered with no keys, so the same lambda, which writes the shared
        // fullScreenOverlayActive flag, is reused on every recomposition.
        val onOverlay = remember<(Boolean) -> Unit> { { fullScreenOverlayActive.value = it } }
        // Arguments are positional, including the two nulls, so their order must follow
        // T20AiScreen's parameter list exactly.
        T20AiScreen(
            dao,
            api,
            prefsState,
            isOnline,
            null,
            onOpenDrawer,
            null,
            onNavigateAuth,
            onOverlay
        )
    }
}
