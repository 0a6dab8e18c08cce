/*
 * Opens the given drawer, suspending until its open animation ends.
 */
package xyz.syrenix.app

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawerState: DrawerState) { drawerState.open() }
