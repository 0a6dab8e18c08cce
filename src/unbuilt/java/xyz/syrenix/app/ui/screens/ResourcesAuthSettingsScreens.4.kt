package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.local.SyncedClassEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.data.sync.SyncRepository
import xyz.syrenix.app.ui.components.BackgroundSyncBanner
import xyz.syrenix.app.ui.components.BanglaText
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20StatusChip
import xyz.syrenix.app.ui.components.T20TopBar

@Composable
fun ManageClassesScreen(
    dao: T20Dao,
    prefs: UserPrefs,
    prefsState: UserPrefsState,
    syncRepository: SyncRepository,
    syncState: SyncProgressState,
    isOnline: Boolean,
    onBack: () -> Unit,
    onClassActivated: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Starts as an empty list until the first database emission, so the empty-state card can
    // appear briefly.
    val classes by dao.observeClasses().collectAsState(emptyList())
    val syncedClasses by dao.observeSyncedClasses().collectAsState(emptyList())
    // Keyed by classSlug, so when two synced rows share a slug, associateBy keeps the last one.
    // The map is rebuilt only when the synced list changes.
    val syncMap = remember(syncedClasses) { syncedClasses.associateBy { it.classSlug } }

    // Refresh the class list whenever the device is online.
    LaunchedEffect(isOnline) {
        // The effect restarts on every change of isOnline. Going offline does nothing.
        if (isOnline) {
            syncRepository.fetchClasses()
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(
            title = "শ্রেণি ও অফলাইন ডাউনলোড",
            subtitle = "যেকোনো শ্রেণি ডাউনলোড বা পরিবর্তন করুন",
            onBack = onBack,
        )
        BackgroundSyncBanner(syncState, isOnline)
        if (classes.isEmpty()) {
            T20EmptyStateCard(
                "শ্রেণি তালিকা পাওয়া যায়নি",
                "ইন্টারনেট চালু করে শ্রেণি তালিকা রিফ্রেশ করুন।",
                Icons.Default.CloudDownload,
                "রিফ্রেশ",
                { scope.launch { syncRepository.fetchClasses() } },
            )
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys must be unique ids, because LazyColumn rejects duplicate keys.
                items(classes, key = { it.id }) { row ->
                    ManageClassCard(row, syncMap[row.slug], row.slug == prefsState.classSlug, scope, prefs, onClassActivated, isOnline, syncState, syncRepository)
                }
                item {
                    ManageClassesFooter(isOnline, syncState, scope, syncRepository, onClassActivated)
                }
                item {
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }
}

@Composable
private fun ManageClassCard(row: AcademicClassEntity, syncedClass: SyncedClassEntity?, active: Boolean, scope: CoroutineScope, prefs: UserPrefs, onClassActivated: () -> Unit, isOnline: Boolean, syncState: SyncProgressState, syncRepository: SyncRepository) {
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Row(modifier = Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            val accent = MaterialTheme.colorScheme.primary
            val color = if (active) accent else MaterialTheme.colorScheme.onSurface
            BanglaText(text = row.nameBn, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, color = color, fontWeight = FontWeight.Bold, lineHeight = 24.sp, maxLines = 2)
            ManageClassActionButton(active, syncedClass, row, scope, prefs, onClassActivated, isOnline, syncState, syncRepository)
        }
    }
}

@Composable
private fun ManageClassActionButton(active: Boolean, syncedClass: SyncedClassEntity?, classRow: AcademicClassEntity, scope: CoroutineScope, prefs: UserPrefs, onClassActivated: () -> Unit, isOnline: Boolean, syncState: SyncProgressState, syncRepository: SyncRepository) {
    // Branch order matters: the active class always shows the chip, even when its synced copy is
    // older than the listed version.
    when {
        active -> T20StatusChip(text = "বর্তমান", icon = Icons.Filled.Check)
        // onClassActivated runs right after the launch and does not wait for saveClass to finish.
        syncedClass == null -> OutlinedButton(onClick = { scope.launch { prefs.saveClass(classRow.slug) }; onClassActivated() }) { Text("সক্রিয়") }
        // A synced copy counts as current when the absolute value of its version is at least the
        // listed version, so synced -3 against listed 3 shows "ওপেন", while synced 2 against
        // listed 3 falls through to "আপডেট".
        abs(syncedClass.version) >= classRow.version -> Button(onClick = { scope.launch { prefs.saveClass(classRow.slug) }; onClassActivated() }) { Text("ওপেন") }
        else -> Button(enabled = isOnline && !syncState.isRunning, onClick = { startManageClassesSyncAndStore(scope, classRow, prefs, onClassActivated, syncRepository) }) { Text("আপডেট") }
    }
}

/**
 * Steps run in order inside one coroutine: download, then save the class, then notify. The
 * callback fires only after both earlier calls return.
 */
private fun startManageClassesSyncAndStore(scope: CoroutineScope, classRow: AcademicClassEntity, prefs: UserPrefs, onClassActivated: () -> Unit, syncRepository: SyncRepository) {
    scope.launch {
        // The version is passed as its absolute value, matching the absolute-value comparison that
        // decides when an update is needed.
        syncRepository.fetchAndStoreClass(classRow.slug, abs(classRow.version))
        prefs.saveClass(classRow.slug)
        onClassActivated()
    }
}

@Composable
private fun ManageClassesFooter(isOnline: Boolean, syncState: SyncProgressState, scope: CoroutineScope, syncRepository: SyncRepository, onClassActivated: () -> Unit) {
    // The callback fires only when syncClasses returns a success result. On failure the screen
    // stays as it is.
    OutlinedButton(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), enabled = isOnline && !syncState.isRunning, onClick = { scope.launch { syncRepository.syncClasses().onSuccess { onClassActivated() } } }) { Text("শ্রেণি তালিকা রিফ্রেশ করুন") }
}
