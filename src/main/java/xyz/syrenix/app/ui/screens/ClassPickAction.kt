/*
 * Handles picking a class: stores its slug and display name in shared Compose state, then launches
 * a background sync of that class on the given coroutine scope.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.sync.SyncRepository

internal class ClassPickAction(
    private val cls: AcademicClassEntity,
    private val scope: CoroutineScope,
    private val selectedSlug: MutableState<String>,
    private val selectedName: MutableState<String>,
    private val repository: SyncRepository,
) : () -> Unit {
    override fun invoke() {
        // Prefer the Bengali name unless it is missing or blank
        val displayName = cls.bnName?.takeIf { it.isNotBlank() } ?: cls.name
        // Both state values are set before launching, so observers see the new selection without
        // waiting for the sync.
        selectedSlug.value = cls.slug
        selectedName.value = displayName
        scope.launch {
            repository.syncClass(cls.slug, displayName, false)
        }
    }
}
