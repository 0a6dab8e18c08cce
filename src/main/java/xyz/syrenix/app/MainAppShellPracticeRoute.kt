/*
 * Supplies a navigation destination's composable content, showing the question bank practice
 * screen with the DAO and a callback that pops the back stack.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.QuestionBankPracticeScreen

private class MainAppShellPracticeRoute(
    private val dao: T20Dao,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Missing arguments give qbId 0, as does Bundle.getInt for an absent key.
        QuestionBankPracticeScreen(entry.arguments?.getInt("qbId") ?: 0, dao) { navController.popBackStack() }
    }
}
