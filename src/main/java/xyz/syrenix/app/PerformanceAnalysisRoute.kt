/*
 * Shows PerformanceAnalysisScreen with the DAO and three navigation callbacks. Back pops the
 * stack, flashcards opens the "flashcards" route, and choosing a revision status opens a route
 * built from that status.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.PerformanceAnalysisScreen

internal class PerformanceAnalysisRoute(private val dao: T20Dao, private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Each callback is remembered per navController, so the screen receives the same lambda
        // instances across recompositions.
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        val onFlashcards = remember<() -> Unit>(navController) { { navController.navigate("flashcards") } }
        // The status string goes straight into the path, so "due" navigates to
        // "revision_status/due".
        val onRevisionStatus = remember<(String) -> Unit>(navController) {
            { status -> navController.navigate("revision_status/$status") }
        }
        PerformanceAnalysisScreen(dao, onBack, onFlashcards, onRevisionStatus)
    }
}
