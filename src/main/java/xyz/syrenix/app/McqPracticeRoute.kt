/*
 * Shows McqPracticeScreen for the chapter id taken from the navigation arguments, along with the
 * DAO, the app's sync repository and a back action that pops the back stack.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.McqPracticeScreen

internal class McqPracticeRoute(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The id is 0 when the entry has no arguments, and also when the key is absent, because
        // Bundle.getInt defaults to 0.
        val chapterId = entry.arguments?.getInt("chapterId") ?: 0
        val syncRepository = app.syncRepository
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        McqPracticeScreen(chapterId, dao, syncRepository, onBack)
    }
}
