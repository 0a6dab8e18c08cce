/*
 * Renders a subject's detail screen for one navigation entry. It reads the subject id from the
 * entry's arguments and passes SubjectDetailScreen callbacks to go back, open an MCQ, open a note,
 * or jump to "live_exams" through navigateTop.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.SubjectDetailScreen

/** Content of the subject detail destination; the subject id comes from the route arguments. */
internal class SubjectDetailScreenContent(
    private val dao: T20Dao,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val subjectId: Int
        // A missing arguments bundle and a missing key both give subject id 0.
        subjectId = entry.arguments?.getInt("subjectId") ?: 0
        // Arguments are passed by position, so the four callbacks must stay in the order of
        // SubjectDetailScreen's parameters: back, MCQ, note, live exams. An MCQ id of 12 navigates
        // to "mcq/12".
        SubjectDetailScreen(
            subjectId,
            dao,
            { navController.popBackStack() },
            { mcqId: Int -> navController.navigate("mcq/$mcqId") },
            { noteId: Int -> navController.navigate("note/$noteId") },
            { navigateTop(scope, navController, drawerState, "live_exams") },
        )
    }
}
