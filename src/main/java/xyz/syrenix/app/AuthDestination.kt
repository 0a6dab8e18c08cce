/*
 * Hosts AuthScreen as the body of a navigation route. It passes the app's API client and
 * preferences store, a preferences snapshot and an online flag that is fixed when this object is
 * built.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.AuthScreen

class AuthDestination(
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val isOnline: Boolean,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // The last argument is the back action, which pops this entry off the navigation stack.
        AuthScreen(
            app.api,
            app.prefs,
            prefsState,
            isOnline,
            { navController.popBackStack() }
        )
    }
}
