/*
 * Fetches the class list through the repository, raising a loading flag during the call and
 * publishing any failure message to shared state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.sync.SyncRepository

internal class FetchClassesAction(
    private val repository: SyncRepository,
    private val isLoadingClasses: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
) {
    suspend fun run() {
        isLoadingClasses.value = true
        // Clears any earlier error, so a retry starts without a stale message.
        loadError.value = null
        repository.fetchClasses().onFailure { loadError.value = it.localizedMessage }
        isLoadingClasses.value = false
    }
}
