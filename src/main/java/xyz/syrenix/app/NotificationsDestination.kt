/*
 * Hosts NotificationsScreen as the body of a navigation route. It hands over the app's API client,
 * a preferences snapshot and an online flag captured when this object is constructed.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.NotificationsScreen

class NotificationsDestination(
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val isOnline: Boolean,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Only the API client is taken from the app object, and the back callback pops this entry
        // off the stack.
        NotificationsScreen(
            app.api,
            prefsState,
            isOnline,
            { navController.popBackStack() }
        )
    }
}
