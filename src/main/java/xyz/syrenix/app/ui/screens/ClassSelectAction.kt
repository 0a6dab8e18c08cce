/*
 * Invoking this handler writes the class slug and chosen display name into shared Compose state,
 * then launches a sync of that class in the given scope without waiting for it.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.sync.SyncRepository

/**
 * Selects [cls], showing its Bengali name when one is set, and starts syncing that class.
 */
class ClassSelectAction(
    private val cls: AcademicClassEntity,
    private val scope: CoroutineScope,
    private val selectedSlug: MutableState<String>,
    private val selectedName: MutableState<String>,
    private val repository: SyncRepository
) : () -> Unit {
    override fun invoke() {
        // A blank Bengali name such as "  " counts as unset.
        val name = cls.bnName?.takeIf { it.isNotBlank() } ?: cls.name
        selectedSlug.value = cls.slug
        selectedName.value = name
        // Both state values are set before the sync starts, and `invoke` returns while the sync is
        // still running.
        scope.launch { syncAcademicClass(repository, cls, name) }
    }
}
