/*
 * Renders the courses screen for one navigation entry, passing CoursesScreen the DAO and an action
 * that opens the navigation drawer.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.CoursesScreen

/** Content of the courses destination; the menu action opens the navigation drawer. */
internal class CoursesScreenContent(
    private val dao: T20Dao,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onOpenDrawer: () -> Unit
        // DrawerState.open is a suspend call, so each tap launches it in a new coroutine on the
        // injected scope rather than running it inside the plain callback.
        onOpenDrawer = { scope.launch { drawerState.open() } }
        CoursesScreen(dao, onOpenDrawer)
    }
}
