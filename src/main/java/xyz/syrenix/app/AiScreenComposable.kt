/*
 * Bridges a navigation destination to T20AiScreen: dependencies are captured once in the
 * constructor and forwarded on each composition of invoke. The pending video context and the
 * overlay flag are MutableState objects shared with the caller, so the screen reads one and writes
 * the other without owning either.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.T20AiScreen
import xyz.syrenix.app.ui.screens.T20AiVideoContext

class AiScreenComposable(
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val prefsState: UserPrefsState,
    private val isOnline: Boolean,
    private val navController: NavHostController,
    private val pendingAiVideoCtx: MutableState<T20AiVideoContext?>,
    private val fullScreenOverlayActive: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Reading pendingAiVideoCtx.value here makes this call recompose when that state changes,
        // and no history session is ever opened from this entry.
        T20AiScreen(
            dao = dao,
            api = app.api,
            prefsState = prefsState,
            isOnline = isOnline,
            initialVideoContext = pendingAiVideoCtx.value,
            openHistorySessionId = null,
            onBack = { navController.popBackStack() },
            onOpenAuth = { navController.navigate("auth") },
            onFullScreenOverlayChange = { fullScreenOverlayActive.value = it }
        )
    }
}
