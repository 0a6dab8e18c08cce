/*
 * Fetches the class list through the repository, raising the loading flag and clearing any earlier
 * error first, and keeps the failure's localized message if fetching fails.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.sync.SyncRepository

suspend fun loadClasses(
    repository: SyncRepository,
    isLoadingClasses: MutableState<Boolean>,
    loadError: MutableState<String?>
) {
    isLoadingClasses.value = true
    loadError.value = null
    repository.fetchClasses()
        .onFailure { e ->
            loadError.value = e.localizedMessage
        }
    // The flag is cleared after both success and a failed result.
    isLoadingClasses.value = false
}
