/*
 * Renders one class card's content: a title row with an optional active badge and a count line,
 * and an action button on the right. When the class is downloaded but not active, the button only
 * stores it as the active class through UserPrefs. In every other case the button starts a sync
 * through SyncRepository. Both actions run in the caller's coroutine scope, and both end by
 * calling onClassActivated.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.data.sync.SyncRepository
import xyz.syrenix.app.ui.theme.T20Emerald

/**
 * Title row + sync/activate button.
 */
@Composable
internal fun ColumnScope.ManageClassesCardContent(
    isDownloaded: Boolean,
    isActive: Boolean,
    scope: CoroutineScope,
    prefs: UserPrefs,
    entity: AcademicClassEntity,
    display: String,
    onClassActivated: () -> Unit,
    isOnline: Boolean,
    syncState: SyncProgressState,
    syncRepository: SyncRepository,
) {
    // The text column takes weight 1f so it fills the space left after the spacer and the button,
    // which keep their natural width.
    Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(display, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                // The badge and its 6.dp gap are added only for the active class.
                if (isActive) {
                    Spacer(Modifier.width(6.dp))
                    Surface(shape = RoundedCornerShape(6.dp), color = T20Emerald) {
                        Text("সক্রিয়", Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // A downloaded class shows only its MCQ count, while any other class shows both its
            // subject count and its MCQ count from the entity.
            Text(
                if (isDownloaded) "অফলাইনে ডাউনলোড আছে (${entity.mcqsCount} MCQ)"
                else "${entity.subjectsCount} বিষয় • ${entity.mcqsCount} MCQ",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.width(8.dp))
        // Only a downloaded, inactive class gets the activate button, so an active downloaded
        // class falls through to the sync button.
        if (isDownloaded && !isActive) {
            // onClassActivated runs right away and does not wait for the launched setActiveClass
            // call to finish.
            FilledTonalButton(onClick = {
                scope.launch { prefs.setActiveClass(entity.slug, display) }
                onClassActivated()
            }) {
                Text("সক্রিয় করুন")
            }
        } else {
            // The button is disabled while offline or while syncState reports a sync in progress,
            // so this button cannot start a second sync at the same time.
            Button(
                onClick = {
                    scope.launch {
                        // syncClass returns a Result, and only a success calls onClassActivated;
                        // on failure nothing else happens here.
                        val r = syncRepository.syncClass(entity.slug, display)
                        if (r.isSuccess) onClassActivated()
                    }
                },
                enabled = isOnline && !syncState.isSyncing,
            ) {
                Icon(Icons.Default.CloudDownload, null, Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                // The label depends on isDownloaded, so the same sync call serves as both the
                // first download and later updates.
                Text(if (isDownloaded) "আপডেট করুন" else "ডাউনলোড করুন")
            }
        }
    }
}
