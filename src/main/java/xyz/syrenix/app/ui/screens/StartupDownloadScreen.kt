package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.data.sync.SyncRepository

/**
 * First run: lists the classes from the server; picking one downloads it through SyncRepository
 * with its progress. A finished download marks onboarding done, and MainActivity shows the shell.
 */
@Composable
fun StartupDownloadScreen(
    classes: List<AcademicClassEntity>,
    syncState: SyncProgressState,
    syncRepository: SyncRepository,
    isOnline: Boolean,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val selectedSlug = remember { mutableStateOf("") }
    val selectedName = remember { mutableStateOf("") }
    val isLoadingClasses = remember { mutableStateOf(false) }
    val loadError = remember { mutableStateOf<String?>(null) }

    // The class list is asked for once the device is online; stored classes show meanwhile.
    LaunchedEffect(isOnline) {
        if (isOnline) FetchClassesAction(syncRepository, isLoadingClasses, loadError).run()
    }
    LaunchedEffect(syncState.isSyncing, syncState.percent) {
        if (!syncState.isSyncing && syncState.percent == 100) onDone()
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(20.dp)) {
            Text("শ্রেণি বেছে নিন", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(
                "বেছে নেওয়া শ্রেণির সব কনটেন্ট অফলাইনে ডাউনলোড হবে।",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (syncState.isSyncing) {
                Column(modifier = Modifier.padding(vertical = 16.dp)) {
                    Text(selectedName.value.ifBlank { syncState.classSlug }, fontWeight = FontWeight.Bold)
                    Text(syncState.stageTitle)
                    LinearProgressIndicator(
                        progress = { syncState.percent / 100f },
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    )
                    Text("${syncState.percent}% • ${syncState.detailText}", style = MaterialTheme.typography.bodySmall)
                }
                return@Column
            }
            syncState.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 12.dp)) }
            loadError.value?.let { error ->
                Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 12.dp))
                Button(onClick = { scope.launch { loadClasses(syncRepository, isLoadingClasses, loadError) } }) {
                    Text("আবার চেষ্টা করুন")
                }
            }
            if (!isOnline && classes.isEmpty()) {
                Text("ইন্টারনেট সংযোগ নেই।", modifier = Modifier.padding(top = 12.dp))
            }
            if (isLoadingClasses.value && classes.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.padding(24.dp))
            }
            LazyColumn(
                contentPadding = PaddingValues(vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (classes.isNotEmpty()) {
                    item { AllClassesCardItem(scope, syncRepository, selectedSlug, selectedName)(this) }
                }
                items(classes.size) { index ->
                    ClassCardItem(classes, scope, syncRepository, selectedSlug, selectedName)(this, index)
                }
            }
        }
    }
}
