/*
 * Renders the blog detail route: reads the blog id from the back-stack entry's arguments and
 * passes it, with the DAO, to BlogDetailScreen, whose back action pops the navigation stack.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.BlogDetailScreen

internal class BlogDetailDestination(
  private val dao: T20Dao,
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    // A missing argument bundle or key yields 0.
    val blogId = backStackEntry.arguments?.getInt("blogId") ?: 0
    BlogDetailScreen(
      blogId = blogId,
      dao = dao,
      onBack = { navController.popBackStack() },
    )
  }
}
