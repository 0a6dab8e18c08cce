package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.sync.SyncRepository

/**
 * Downloads all classes at once and calls [onClassActivated] on success.
 */
internal class ManageClassesSyncAction(
    private val syncRepository: SyncRepository,
    private val onClassActivated: () -> Unit,
) {
    suspend operator fun invoke() {
        // The "all" slug syncs every class in one call. A failure is ignored.
        val result = syncRepository.syncClass("all", "সব শ্রেণি")
        if (result.isSuccess) onClassActivated()
    }
}
