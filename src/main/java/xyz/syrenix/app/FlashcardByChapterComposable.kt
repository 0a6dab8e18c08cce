/*
 * Shows the flashcard screen for a chapter taken from the back-stack entry's arguments, and pops
 * the back stack when the user goes back.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.FlashcardScreen

class FlashcardByChapterComposable(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Null arguments and a missing key both yield 0, so a chapterId of 7 reaches the screen as
        // 7 while 0 or -2 become null.
        val chapterId = entry.arguments?.getInt("chapterId") ?: 0
        // A missing or non-positive chapter id is passed on as null.
        FlashcardScreen(
            dao = dao,
            syncRepository = app.syncRepository,
            initialChapterId = chapterId.takeIf { it > 0 },
            onBack = { navController.popBackStack() }
        )
    }
}
