/*
 * Syncs one class by slug and display text through the repository, and treats it as activated only
 * when the sync succeeds.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.sync.SyncRepository

suspend fun syncAndActivateClass(repository: SyncRepository, cls: AcademicClassEntity, display: String, onClassActivated: () -> Unit) {
    // A failed result skips the callback.
    repository.syncClass(cls.slug, display, false).onSuccess { onClassActivated() }
}
