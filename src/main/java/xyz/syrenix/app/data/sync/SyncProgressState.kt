/*
 * Snapshot of a sync run for display: whether it is running, percent done, stage text, MCQ counts
 * and any error message.
 */
package xyz.syrenix.app.data.sync

data class SyncProgressState(
    val isSyncing: Boolean = false,
    val isBackground: Boolean = false,
    val percent: Int = 0,
    val stageTitle: String = "",
    val detailText: String = "",
    val classSlug: String = "",
    val downloadedMcqs: Int = 0,
    val totalMcqs: Int = 0,
    val error: String? = null
)
