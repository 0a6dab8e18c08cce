/*
 * Asks the sync repository to fetch the class list, suspending until it returns.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.sync.SyncRepository

suspend fun fetchManagedClasses(repository: SyncRepository) {
    repository.fetchClasses()
}
