/*
 * Shows question bank practice for the id carried by the back-stack entry, and pops back when the
 * screen asks to leave.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.QuestionBankPracticeScreen

class MainAppShellQuestionBankRoute(
    private val dao: T20Dao,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(slotScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or a missing "qbId" key both give 0, because Bundle.getInt
        // defaults to 0.
        val qbId = backStackEntry.arguments?.getInt("qbId") ?: 0
        QuestionBankPracticeScreen(qbId = qbId, dao = dao, onBack = { navController.popBackStack() })
    }
}
