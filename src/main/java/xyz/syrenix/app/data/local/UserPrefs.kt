/*
 * Persists the user's app settings and signed-in account details in one Preferences DataStore and
 * exposes them as a single UserPrefsState stream. Reads go through state, which fills in defaults
 * for absent keys, or through current for a one-off snapshot. Each writer runs one edit
 * transaction, so the keys it touches change together and collectors of state then receive the new
 * values. clearAuth drops only the account keys and leaves onboarding, class and display settings
 * in place.
 */
package xyz.syrenix.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate keeps one DataStore per process for this file name; every
 * method here reads or writes through it.
 */
private val Context.dataStore by preferencesDataStore(name = "syrenix_prefs")

/** User preferences backed by Preferences DataStore. */
class UserPrefs(private val context: Context) {

    // Emits a full snapshot on each stored change, with defaults for absent keys, e.g. no
    // font_scale entry gives 1f and no daily_goal gives 30.
    val state: Flow<UserPrefsState> = context.dataStore.data.map { p ->
        UserPrefsState(
            onboardingDone   = p[Keys.ONBOARDING_DONE]  ?: false,
            activeClassSlug  = p[Keys.ACTIVE_CLASS_SLUG] ?: "",
            activeClassName  = p[Keys.ACTIVE_CLASS_NAME] ?: "",
            authToken        = p[Keys.AUTH_TOKEN]        ?: "",
            userId           = p[Keys.USER_ID]           ?: 0,
            userName         = p[Keys.USER_NAME]         ?: "",
            userEmail        = p[Keys.USER_EMAIL]        ?: "",
            isAdmin          = p[Keys.IS_ADMIN]          ?: false,
            canModerateAi    = p[Keys.CAN_MODERATE_AI]   ?: false,
            themeMode        = p[Keys.THEME_MODE]        ?: 0,
            fontScale        = p[Keys.FONT_SCALE]        ?: 1f,
            dailyGoal        = p[Keys.DAILY_GOAL]        ?: 30,
            lastSyncEpochMs  = p[Keys.LAST_SYNC_MS]      ?: 0L
        )
    }

    // Suspends until the first emission, so it returns the values stored at call time and does not
    // follow later edits.
    suspend fun current(): UserPrefsState = state.first()

    suspend fun setActiveClass(slug: String, name: String) {
        // Slug and name are written in one edit, so readers never see one updated without the
        // other.
        context.dataStore.edit {
            it[Keys.ACTIVE_CLASS_SLUG] = slug
            it[Keys.ACTIVE_CLASS_NAME] = name
        }
    }

    suspend fun setOnboardingDone(done: Boolean) {
        context.dataStore.edit { it[Keys.ONBOARDING_DONE] = done }
    }

    suspend fun setLastSync(ms: Long) {
        context.dataStore.edit { it[Keys.LAST_SYNC_MS] = ms }
    }

    suspend fun setAuth(
        token: String,
        name: String,
        email: String,
        userId: Int = 0,
        isAdmin: Boolean = false,
        canModerateAi: Boolean = isAdmin
    ) {
        context.dataStore.edit {
            it[Keys.AUTH_TOKEN]      = token
            // A userId of 0 or less skips the write and keeps any id stored earlier. canModerateAi
            // defaults to the isAdmin argument.
            if (userId > 0) it[Keys.USER_ID] = userId
            it[Keys.USER_NAME]       = name
            it[Keys.USER_EMAIL]      = email
            it[Keys.IS_ADMIN]        = isAdmin
            it[Keys.CAN_MODERATE_AI] = canModerateAi
        }
    }

    suspend fun setUserMeta(
        userId: Int,
        name: String,
        email: String,
        isAdmin: Boolean,
        canModerateAi: Boolean
    ) {
        context.dataStore.edit {
            // Merges rather than replaces: a non-positive id or a blank name or email keeps the
            // stored value, while both flags are always overwritten.
            if (userId > 0) it[Keys.USER_ID] = userId
            if (name.isNotBlank()) it[Keys.USER_NAME] = name
            if (email.isNotBlank()) it[Keys.USER_EMAIL] = email
            it[Keys.IS_ADMIN] = isAdmin
            it[Keys.CAN_MODERATE_AI] = canModerateAi
        }
    }

    suspend fun clearAuth() {
        // Removing the keys, rather than writing empty values, lets state fall back to its
        // defaults, such as an empty token and userId 0.
        context.dataStore.edit {
            it.remove(Keys.AUTH_TOKEN)
            it.remove(Keys.USER_ID)
            it.remove(Keys.USER_NAME)
            it.remove(Keys.USER_EMAIL)
            it.remove(Keys.IS_ADMIN)
            it.remove(Keys.CAN_MODERATE_AI)
        }
    }

    suspend fun setThemeMode(mode: Int) {
        // Out-of-range input is clamped rather than rejected, e.g. 5 is stored as 3 and -1 as 0.
        context.dataStore.edit { it[Keys.THEME_MODE] = mode.coerceIn(0, 3) }
    }

    suspend fun setFontScale(scale: Float) {
        // For example, 2.0f is stored as 1.45f.
        context.dataStore.edit { it[Keys.FONT_SCALE] = scale.coerceIn(0.85f, 1.45f) }
    }

    suspend fun setDailyGoal(goal: Int) {
        // For example, 1 is stored as 5 and 500 as 300.
        context.dataStore.edit { it[Keys.DAILY_GOAL] = goal.coerceIn(5, 300) }
    }

    // The strings are the names stored on disk, so renaming one leaves existing values unread.
    private object Keys {
        val ONBOARDING_DONE   = booleanPreferencesKey("onboarding_done")
        val ACTIVE_CLASS_SLUG = stringPreferencesKey ("active_class_slug")
        val ACTIVE_CLASS_NAME = stringPreferencesKey ("active_class_name")
        val AUTH_TOKEN        = stringPreferencesKey ("auth_token")
        val USER_ID           = intPreferencesKey     ("user_id")
        val USER_NAME         = stringPreferencesKey ("user_name")
        val USER_EMAIL        = stringPreferencesKey ("user_email")
        val IS_ADMIN          = booleanPreferencesKey ("is_admin")
        val CAN_MODERATE_AI   = booleanPreferencesKey ("can_moderate_ai")
        val THEME_MODE        = intPreferencesKey     ("theme_mode")
        val FONT_SCALE        = floatPreferencesKey   ("font_scale")
        val DAILY_GOAL        = intPreferencesKey     ("daily_goal")
        val LAST_SYNC_MS      = longPreferencesKey   ("last_sync_ms")
    }
}
