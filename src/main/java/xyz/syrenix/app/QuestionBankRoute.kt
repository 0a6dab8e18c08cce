/*
 * Shows QuestionBankListScreen with the DAO and two callbacks. The menu action opens the
 * navigation drawer supplied by the caller, and the selection action navigates to the chosen
 * bank's route.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.QuestionBankListScreen

internal class QuestionBankRoute(private val dao: T20Dao, private val scope: CoroutineScope, private val drawerState: DrawerState, private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // DrawerState.open suspends, so it runs in a coroutine launched on the given scope. The
        // lambda is keyed on both the scope and the drawer state, so a change to either makes a
        // new one.
        val onMenu = remember<() -> Unit>(scope, drawerState) {
            { scope.launch { drawerState.open() } }
        }
        // A bank id of 7 becomes the route "qb/7".
        val onBankSelected = remember<(Int) -> Unit>(navController) {
            { bankId -> navController.navigate("qb/$bankId") }
        }
        QuestionBankListScreen(dao, onMenu, onBankSelected)
    }
}
