/*
 * Hosts the study tracker screen and turns its callbacks into navigation, drawer and shared-state
 * changes. Dependencies are captured once in the constructor, and isOnline is a plain Boolean, so
 * its value stays fixed for the life of the instance.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.StudyTrackerScreen
import xyz.syrenix.app.ui.screens.T20AiVideoContext

class StudyTrackerComposable(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
    private val pendingAiVideoCtx: MutableState<T20AiVideoContext?>,
    private val fullScreenOverlayActive: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Overlay changes go straight into the shared fullScreenOverlayActive state, so its owner
        // sees them without this class keeping a copy.
        StudyTrackerScreen(
            dao = dao,
            api = app.api,
            prefsState = prefsState,
            isOnline = isOnline,
            onMenuClick = { scope.launch { drawerState.open() } },
            onOpenAuth = { navController.navigate("auth") },
            onOpenFocusShield = { navController.navigate("focus_shield") },
            onOpenFlashcardDeck = { chapter ->
                if (chapter != null && chapter > 0) {
                    // Only a positive chapter selects a deck route: chapter 4 navigates to
                    // flashcards/4, while null, 0 or -1 fall through to plain flashcards.
                    navController.navigate("flashcards/$chapter")
                } else {
                    navController.navigate("flashcards")
                }
            },
            onCreateVideoAiChat = { ctx -> openT20AiForVideo(navController, pendingAiVideoCtx, ctx) },
            onFullScreenOverlayChange = { fullScreenOverlayActive.value = it }
        )
    }
}
