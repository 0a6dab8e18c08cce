/*
 * Hosts CorrectionPostsScreen as the body of a navigation route, so the screen receives both the
 * local T20Dao and the app's remote API client along with an online flag.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.CorrectionPostsScreen

class CorrectionPostsDestination(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val isOnline: Boolean,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Leaving calls popBackStack, which returns to whichever destination sits beneath this
        // one.
        CorrectionPostsScreen(
            dao,
            app.api,
            isOnline,
            { navController.popBackStack() }
        )
    }
}
