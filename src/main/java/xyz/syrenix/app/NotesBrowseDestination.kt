/*
 * Hosts NotesBrowseScreen as the body of a navigation route and wires its back action to
 * popBackStack.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.NotesBrowseScreen

class NotesBrowseDestination(
    private val dao: T20Dao,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Choosing a note builds a route from its id, so id 12 becomes note/12, and that route is
        // pushed above this entry.
        NotesBrowseScreen(
            dao,
            { navController.popBackStack() },
            { noteId: Int -> navController.navigate("note/$noteId") }
        )
    }
}
