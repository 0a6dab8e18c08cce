/*
 * Hosts McqBrowseScreen as the body of a navigation route and turns its callbacks into navigation
 * calls, so the screen itself holds no route strings.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.McqBrowseScreen

class McqBrowseDestination(
    private val prefsState: UserPrefsState,
    private val dao: T20Dao,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // The callbacks run in order: back pops the stack, a chosen subject id builds a route such
        // as subject/7, and the third pushes the manage_classes route.
        McqBrowseScreen(
            prefsState,
            dao,
            { navController.popBackStack() },
            { subjectId: Int -> navController.navigate("subject/$subjectId") },
            { navController.navigate("manage_classes") }
        )
    }
}
