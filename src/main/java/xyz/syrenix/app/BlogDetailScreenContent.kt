/*
 * Renders the blog detail screen for one navigation entry, passing BlogDetailScreen the blog id
 * from the entry's arguments, the DAO and a back action that pops the navigation stack.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.screens.BlogDetailScreen

/** Content of the blog detail destination; the blog id comes from the route arguments. */
internal class BlogDetailScreenContent(
    private val dao: T20Dao,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val blogId: Int
        // A missing arguments bundle and a missing key both give blog id 0, since Bundle.getInt
        // defaults to 0.
        blogId = entry.arguments?.getInt("blogId") ?: 0
        BlogDetailScreen(blogId, dao) { navController.popBackStack() }
    }
}
