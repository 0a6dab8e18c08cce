/*
 * Turns a back-stack entry into the model test exam screen, passing it the integer test id from
 * the entry's arguments, the DAO and a callback that pops the back stack.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.ModelTestExamScreen

class ModelTestExamRoute(
    private val dao: T20Dao,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A null arguments bundle or an absent key both give test id 0.
        val mtId = entry.arguments?.getInt("mtId") ?: 0
        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        ModelTestExamScreen(
            mtId = mtId,
            dao = dao,
            onBack = onBack,
        )
    }
}
