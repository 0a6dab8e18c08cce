/*
 * Renders the blog list for one navigation entry, handing BlogsScreen the DAO, a drawer-opening
 * action and a click handler that routes to the chosen blog's detail destination.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.BlogsScreen

/** Content of the blog list destination; selecting a blog opens its detail route. */
internal class BlogsScreenContent(
    private val dao: T20Dao,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Opening the drawer is a suspend call, so each call launches a coroutine on the injected
        // scope.
        val onOpenDrawer: () -> Unit = { scope.launch { drawerState.open() } }
        val onClick: Int.() -> Unit
        // The receiver is the clicked blog id, so id 7 navigates to "blog/7".
        onClick = { navController.navigate("blog/$this") }
        BlogsScreen(dao, onOpenDrawer, onClick)
    }
}
