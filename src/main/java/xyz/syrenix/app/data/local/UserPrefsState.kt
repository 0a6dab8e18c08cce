/*
 * Holds one immutable snapshot of user preferences, session and sync state.
 */
package xyz.syrenix.app.data.local

/**
 * Every field has a default, so UserPrefsState() with no arguments gives a complete state with
 * dailyGoal 30 and fontScale 1.0.
 */
data class UserPrefsState(
    val onboardingDone: Boolean = false,
    val activeClassSlug: String = "",
    val activeClassName: String = "",
    val authToken: String = "",
    val userId: Int = 0,
    val userName: String = "",
    val userEmail: String = "",
    val isAdmin: Boolean = false,
    val canModerateAi: Boolean = false,
    val themeMode: Int = 0,
    val fontScale: Float = 1.0f,
    val dailyGoal: Int = 30,
    val lastSyncEpochMs: Long = 0L,
)
