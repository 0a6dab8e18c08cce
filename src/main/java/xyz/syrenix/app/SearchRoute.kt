/*
 * Routes the search screen: the DAO feeds the screen, and each result callback turns an id into a
 * navigation path on the held controller.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.SearchScreen

internal class SearchRoute(
    private val dao: T20Dao,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each kind of result has its own path prefix, so opening note 7 navigates to "note/7",
        // while back pops the current entry.
        SearchScreen(
            dao = dao,
            onBack = { navController.popBackStack() },
            onOpenChapter = { id -> navController.navigate("mcq/$id") },
            onOpenNote = { id -> navController.navigate("note/$id") },
            onOpenBank = { id -> navController.navigate("qb/$id") },
            onOpenBlog = { id -> navController.navigate("blog/$id") },
        )
    }
}
