/*
 * Emits the sync button's icon, a gap and a status label chosen from a SyncProgressState and an
 * online flag, both held from construction.
 */
package xyz.syrenix.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.sync.SyncProgressState

// Content of the sync button: icon plus a label reflecting sync progress and connectivity.
internal class SyncStatusContent(
    private val syncState: SyncProgressState,
    private val isOnline: Boolean) {
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        Icon(
            imageVector = Icons.Default.Sync,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        // Branches are checked in order, so an active sync wins over offline: isSyncing true with
        // percent 40 shows the syncing text with 40% even when isOnline is false; the last text
        // shows only when online and idle.
        Text(
            when {
                syncState.isSyncing -> "সিঙ্ক হচ্ছে (${syncState.percent}%)..."
                !isOnline -> "অফলাইন — পরে সিঙ্ক হবে"
                else -> "এখনই আপডেট সিঙ্ক করুন"
            }
        )
    }
}
