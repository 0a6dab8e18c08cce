/*
 * Lets callers open the held drawer from a coroutine.
 */
package xyz.syrenix.app

import androidx.compose.material3.DrawerState

class OpenDrawerAction(private val drawerState: DrawerState) {
    suspend fun open() {
        drawerState.open()
    }
}
