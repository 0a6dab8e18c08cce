package xyz.syrenix.app.data.local

/**
 * What the device holds offline, as observeOfflineSummary counts it.
 */
data class OfflineSummaryCounts(
    val mcqs: Int,
    val questionBanks: Int,
    val qbQuestions: Int,
    val notes: Int,
    val modelTests: Int,
    val pendingActions: Int,
)
