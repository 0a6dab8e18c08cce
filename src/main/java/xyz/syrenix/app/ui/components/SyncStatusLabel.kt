/*
 * Builds a row fragment of a sync icon, an eight dp gap and a Bengali status message chosen from
 * the sync progress and connectivity.
 */
package xyz.syrenix.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.sync.SyncProgressState

/**
 * The RowScope receiver means this can only be called inside a Row.
 */
@Composable
internal fun RowScope.SyncStatusLabel(
    syncState: SyncProgressState,
    isOnline: Boolean
) {
    Icon(Icons.Default.Sync, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(
        when {
            syncState.isSyncing -> "সিঙ্ক হচ্ছে (${syncState.percent}%)..."
            !isOnline -> "অফলাইন — পরে সিঙ্ক হবে"
            else -> "এখনই আপডেট সিঙ্ক করুন"
        }
    )
}
