/*
 * Syncs the class with the given slug, reading the name from shared state only when run is called.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.sync.SyncRepository

internal class SelectedClassSyncAction(
    private val repository: SyncRepository,
    private val slug: String,
    private val selectedName: MutableState<String>,
) {
    suspend fun run() {
        repository.syncClass(slug, selectedName.value, false)
    }
}
