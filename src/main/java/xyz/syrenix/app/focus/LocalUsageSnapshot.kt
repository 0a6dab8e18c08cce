/*
 * Carries one usage summary: access flag, minute totals, score and per-app rows.
 */
package xyz.syrenix.app.focus

data class LocalUsageSnapshot(
    val hasUsageAccess: Boolean,
    val syrenixMinutes: Int,
    val distractionMinutes: Int,
    val focusScorePercent: Int,
    val rows: List<LocalAppUsageRow>,
)
