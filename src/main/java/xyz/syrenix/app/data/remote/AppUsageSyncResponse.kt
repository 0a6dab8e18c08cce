/*
 * Holds a usage-sync reply; ok defaults to true when absent, while message and summary may be
 * null.
 */
package xyz.syrenix.app.data.remote

data class AppUsageSyncResponse(
    val ok: Boolean = true,
    val message: String? = null,
    val summary: AppUsageSummaryResponse? = null
)
