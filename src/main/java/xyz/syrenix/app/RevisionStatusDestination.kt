/*
 * Hosts RevisionStatusScreen as the body of a navigation route, reading a status argument from the
 * back stack entry and passing it to the screen with the DAO.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.RevisionStatusScreen

class RevisionStatusDestination(
    private val dao: T20Dao,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Falls back to "wrong" when the entry has no arguments bundle or no status string, for
        // example when the route was opened without that argument.
        val status = entry.arguments?.getString("status") ?: "wrong"
        // The second callback pushes the flashcards route on top instead of replacing this entry.
        RevisionStatusScreen(
            status,
            dao,
            { navController.popBackStack() },
            { navController.navigate("flashcards") }
        )
    }
}
