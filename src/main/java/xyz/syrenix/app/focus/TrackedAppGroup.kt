/*
 * Describes one app group: identity, display fields, package names and default blocked state.
 */
package xyz.syrenix.app.focus

data class TrackedAppGroup(
    val id: String,
    val label: String,
    val emoji: String,
    val category: String,
    val packages: List<String>,
    val defaultBlocked: Boolean = true,
)
