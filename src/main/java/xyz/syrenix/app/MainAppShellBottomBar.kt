package xyz.syrenix.app

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

@Composable
fun mainAppShellBottomBar(
    showBottomBarBase: Boolean,
    currentRoute: String?,
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
) {
    // When false, nothing is emitted, so no bottom bar or its space appears.
    if (showBottomBarBase) {
        // Each selected route goes to navigateTop with the shared scope and drawer
        // state.
        ImeAwareDockedBottomBar(currentRoute) { route ->
            navigateTop(scope, navController, drawerState, route)
        }
    }
}
