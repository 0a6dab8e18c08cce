/*
 * Renders the blog list route by handing the DAO to BlogsScreen and turning its two callbacks into
 * actions: opening the navigation drawer and navigating to one blog.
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

internal class BlogsDestination(
  private val dao: T20Dao,
  private val scope: CoroutineScope,
  private val drawerState: DrawerState,
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    BlogsScreen(
      dao = dao,
      onOpenDrawer = { scope.launch { drawerState.open() } },
      onOpenBlog = { blogId ->
        navController.navigate("blog/$blogId")
      },
    )
  }
}
