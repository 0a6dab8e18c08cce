/*
 * Shows AuthScreen as a navigation destination. The constructor captures the app, preference
 * state, online flag and nav controller, and invoke passes them on, taking the api and prefs from
 * the app and using the online flag as enabled.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.AuthScreen

class AuthRoute(
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val isOnline: Boolean,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        AuthScreen(
            api = app.api,
            prefs = app.prefs,
            prefsState = prefsState,
            enabled = isOnline,
            onBack = remember(navController) { { navController.popBackStack() } }
        )
    }
}
