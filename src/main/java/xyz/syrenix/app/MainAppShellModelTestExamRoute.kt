/*
 * Shows the model test exam for the id carried by the back-stack entry, and pops back when the
 * screen asks to leave.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.ModelTestExamScreen

class MainAppShellModelTestExamRoute(
    private val dao: T20Dao,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(slotScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or a missing "mtId" key both give 0, because Bundle.getInt
        // defaults to 0.
        val mtId = backStackEntry.arguments?.getInt("mtId") ?: 0
        ModelTestExamScreen(mtId = mtId, dao = dao, onBack = { navController.popBackStack() })
    }
}
