/*
 * Wraps the courses screen as a navigation destination body, passing the DAO through and opening
 * the navigation drawer when the screen asks.
 */
package xyz.syrenix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import kotlinx.coroutines.launch

import xyz.syrenix.app.ui.screens.CoursesScreen

private class CoursesComposable(
    private val dao: xyz.syrenix.app.data.local.T20Dao,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val drawerState: androidx.compose.material3.DrawerState
){
        @Composable
        operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
            // The drawer is opened inside a launched coroutine because DrawerState.open suspends
            // until its animation ends.
            CoursesScreen(
                dao = dao,
                onOpenDrawer = { scope.launch { drawerState.open() } },
            )
        }
    }
