/*
 * Wraps the search screen as a navigation destination body, turning its back and result callbacks
 * into calls on the NavHostController.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import xyz.syrenix.app.ui.screens.SearchScreen

private class SearchComposable(
    private val dao: xyz.syrenix.app.data.local.T20Dao,
    private val navController: androidx.navigation.NavHostController
){
        @Composable
        operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Each result kind maps to its own route with the id appended, so a note id of 42
            // becomes "note/42"; these routes must match ones in the navigation graph, or navigate
            // throws.
            SearchScreen(
                dao = dao,
                onBack = { navController.popBackStack() },
                onMcq = { id -> navController.navigate("mcq/$id") },
                onNote = { id -> navController.navigate("note/$id") },
                onQb = { id -> navController.navigate("qb/$id") },
                onBlog = { id -> navController.navigate("blog/$id") },
            )
        }
    }
