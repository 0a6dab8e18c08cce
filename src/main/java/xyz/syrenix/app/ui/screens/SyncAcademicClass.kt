/*
 * Syncs one class by its slug, passing the given display name and false to the repository.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.sync.SyncRepository

suspend fun syncAcademicClass(
    repository: SyncRepository,
    cls: AcademicClassEntity,
    display: String
) {
    repository.syncClass(cls.slug, display, false)
}
