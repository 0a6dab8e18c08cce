/*
 * Shows SubjectDetailScreen for a back-stack entry and turns its callbacks into navigation: back
 * pops, tests and notes push routes built from ids, and going live calls navigateTop with
 * "live_exams".
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.SubjectDetailScreen

class SubjectDetailRoute(
    private val dao: T20Dao,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        SubjectDetailScreen(
            subjectId = entry.arguments?.getInt("subjectId") ?: 0,
            dao = dao,
            onBack = remember(navController) { { navController.popBackStack() } },
            onStartTest = remember(navController) { { chId -> navController.navigate("mcq/$chId") } },
            onOpenNote = remember(navController) { { nId -> navController.navigate("note/$nId") } },
            onGoLive = remember(scope, drawerState, navController) { { navigateTop(scope, navController, drawerState, "live_exams") } }
        )
    }
}
