/*
 * Shows NoteReaderScreen for the note id taken from the navigation arguments, along with the DAO,
 * the app's prefs, the UserPrefsState given at construction and a back action.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.NoteReaderScreen

internal class NoteReaderRoute(private val dao: T20Dao, private val app: SyreNixApp, private val prefsState: UserPrefsState, private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        backStack: NavBackStackEntry
    ) {
        // The id is 0 when the arguments or the noteId key are missing.
        val noteId = backStack.arguments?.getInt("noteId") ?: 0
        val prefs = app.prefs
        // Keyed on navController, so recompositions reuse this lambda until the controller
        // changes.
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        NoteReaderScreen(noteId, dao, prefs, prefsState, onBack)
    }
}
