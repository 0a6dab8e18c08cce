/*
 * Immutable value record pairing one app's identifying details with two integer counters.
 */
package xyz.syrenix.app.focus

data class LocalAppUsageRow(
    val groupId: String,
    val appPackage: String,
    val appName: String,
    val emoji: String,
    val category: String,
    val minutesUsed: Int,
    val shieldBlocks: Int,
)
