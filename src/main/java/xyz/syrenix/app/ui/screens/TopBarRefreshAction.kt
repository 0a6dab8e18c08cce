/*
 * Provides a refresh icon button for a top bar row. Clicking it passes the caller's context,
 * parent PIN and five shared state holders to refreshPermissionsAndStats. Composables that read
 * the same holders, such as the permission labels, then pick up any new values it stores.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import xyz.syrenix.app.focus.LocalUsageSnapshot

/**
 * Top bar action that re-checks the permissions and reloads the usage stats.
 */
@Composable
internal fun RowScope.TopBarRefreshAction(
    context: Context,
    defaultParentPin: String,
    hasUsageAccess: MutableState<Boolean>,
    hasOverlayPerm: MutableState<Boolean>,
    usageRangeDays: MutableState<Int>,
    usageSnap: MutableState<LocalUsageSnapshot>,
) {
    IconButton(
        onClick = {
            refreshPermissionsAndStats(
                context,
                defaultParentPin,
                hasUsageAccess,
                hasOverlayPerm,
                usageRangeDays,
                usageSnap,
            )
        },
    ) {
        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
    }
}
