/*
 * Syncs the class with the given slug, using the display name that the shared state holds when the
 * call starts.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.sync.SyncRepository

suspend fun syncSelectedClass(
    repository: SyncRepository,
    slug: String,
    selectedName: MutableState<String>
) {
    val display = selectedName.value
    repository.syncClass(slug, display, false)
}
