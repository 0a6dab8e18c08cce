/*
 * Shows NotificationsScreen as a navigation destination. Constructor values are captured once, and
 * invoke forwards the app's api, the preference state and the online flag to the screen.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.NotificationsScreen

class NotificationsRoute(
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
        NotificationsScreen(
            api = app.api,
            prefsState = prefsState,
            isOnline = isOnline,
            onBack = remember(navController) { { navController.popBackStack() } }
        )
    }
}
