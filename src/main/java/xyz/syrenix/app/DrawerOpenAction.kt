package xyz.syrenix.app

import androidx.compose.material3.DrawerState

// Opens the navigation drawer from a coroutine.
class DrawerOpenAction(
    private val drawerState: DrawerState
) {
    suspend operator fun invoke() {
        // Suspends until the open animation ends or is cancelled.
        drawerState.open()
    }
}
