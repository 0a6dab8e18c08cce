/*
 * Shows the flashcard screen with no starting chapter, passing the shared DAO and the app's sync
 * repository and popping the back stack on back.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.FlashcardScreen

class FlashcardComposable(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Unlike FlashcardByChapterComposable, initialChapterId here is always null, so no chapter
        // is preselected.
        FlashcardScreen(
            dao = dao,
            syncRepository = app.syncRepository,
            initialChapterId = null,
            onBack = { navController.popBackStack() }
        )
    }
}
