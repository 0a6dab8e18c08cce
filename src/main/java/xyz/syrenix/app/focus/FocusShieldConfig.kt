/*
 * Holds the focus shield's settings and today's usage counters as one immutable value, so updates
 * go through copy.
 */
package xyz.syrenix.app.focus

/**
 * With no arguments the shield is off, the unused schedule window runs 19:00 to 22:00, overuse
 * alerts are on, and hours and minutes are not range-checked here.
 */
data class FocusShieldConfig(
    val isShieldOn: Boolean = false,
    val shieldUntilMs: Long = 0L,
    val blockedGroupIds: Set<String> = FocusShieldCatalog.defaultBlockedIds,
    val scheduleEnabled: Boolean = false,
    val scheduleStartHour: Int = 19,
    val scheduleStartMin: Int = 0,
    val scheduleEndHour: Int = 22,
    val scheduleEndMin: Int = 0,
    val overuseAlertEnabled: Boolean = true,
    val pinLockEnabled: Boolean = false,
    val parentPin: String = "",
    val disclosureAccepted: Boolean = false,
    val todayDate: String = "",
    val todayShieldMinutes: Int = 0,
    val todayBlocksByGroup: Map<String, Int> = emptyMap(),
    val shieldTampered: Boolean = false
)
