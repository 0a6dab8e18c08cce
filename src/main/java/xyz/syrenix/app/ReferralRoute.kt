/*
 * Shows ReferralScreen with the DAO, the app's API, prefs state and the online flag fixed at
 * construction. It also passes a back action that pops the stack and an auth action that navigates
 * to the "auth" route.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.ReferralScreen

internal class ReferralRoute(private val dao: T20Dao, private val app: SyreNixApp, private val prefsState: UserPrefsState, private val isOnline: Boolean, private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val api = app.api
        // Both callbacks are keyed on navController, so recompositions pass the screen the same
        // lambda instances until the controller changes.
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        val onAuth = remember<() -> Unit>(navController) { { navController.navigate("auth") } }
        ReferralScreen(dao, api, prefsState, isOnline, onBack, onAuth)
    }
}
