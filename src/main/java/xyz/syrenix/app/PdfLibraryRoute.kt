/*
 * Shows PdfLibraryScreen with the DAO, the app's API, prefs state and the online flag. It wires
 * three callbacks: back pops the stack, referral navigates to the "referral" route, and overlay
 * changes are written into a MutableState that the caller owns.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.PdfLibraryScreen

/**
 * isOnline is a plain Boolean, so this instance keeps the value it was constructed with.
 */
internal class PdfLibraryRoute(private val dao: T20Dao, private val app: SyreNixApp, private val prefsState: UserPrefsState, private val isOnline: Boolean, private val navController: NavHostController, private val fullScreenOverlayActive: MutableState<Boolean>) {

    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val api = app.api
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        val onReferral = remember<() -> Unit>(navController) { { navController.navigate("referral") } }
        // This lambda has no keys, so the one made on the first composition is reused while this
        // call stays composed.
        val onOverlayActiveChange = remember<(Boolean) -> Unit> {
            { active -> fullScreenOverlayActive.value = active }
        }
        PdfLibraryScreen(dao, api, prefsState, isOnline, onBack, onReferral, onOverlayActiveChange)
    }
}
