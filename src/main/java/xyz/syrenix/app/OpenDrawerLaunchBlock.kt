package xyz.syrenix.app

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

/** Coroutine body that opens the navigation drawer. */
internal class OpenDrawerLaunchBlock(
    private val drawerState: DrawerState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the drawer has finished opening or the call is cancelled.
        drawerState.open()
    }
}
