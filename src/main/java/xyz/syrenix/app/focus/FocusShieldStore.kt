/*
 * Keeps one process-wide blocking config in a StateFlow mirrored to a JSON string in
 * SharedPreferences, and separately a per-day map of the last nudge bracket for each app group.
 * Reads go through ensureLoaded, which parses the stored JSON once under a lock, while writes go
 * through update, which applies a transform, normalizes the result and saves it to both the flow
 * and prefs. Normalizing clears the daily counters when the date key changes and switches off a
 * timed shield once its end time passes.
 */
package xyz.syrenix.app.focus

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the Focus Shield config and overuse nudges, persisted in SharedPrefs.
 */
object FocusShieldStore {
    private const val PREFS = "t20_focus_shield_prefs"
    private const val KEY_CONFIG = "focus_shield_config_json"
    private const val KEY_NUDGES = "focus_overuse_nudges_json"
    private val gson = Gson()

    private val _config = MutableStateFlow(FocusShieldConfig())
    val config: StateFlow<FocusShieldConfig> = _config.asStateFlow()

    /**
     * Checked both before and inside the lock in ensureLoaded so only the first caller parses
     * prefs; volatile makes the flag set on one thread visible to others.
     */
    @Volatile private var loaded = false

    fun todayKey(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    fun ensureLoaded(context: Context): FocusShieldConfig {
        if (!loaded) {
            synchronized(this) {
                if (!loaded) {
                    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    val json = prefs.getString(KEY_CONFIG, null)
                    // Blank or unparseable JSON falls back to a default config instead of
                    // throwing.
                    val parsed = if (json.isNullOrBlank()) null
                    else runCatching { gson.fromJson(json, FocusShieldConfig::class.java) }.getOrNull()
                    _config.value = normalizeDailyCounters(parsed ?: FocusShieldConfig())
                    loaded = true
                }
            }
        } else {
            // Persist a day reset or shield expiry that happened since the last load
            val cfg = normalizeDailyCounters(_config.value)
            // Only writes when normalizing changed something, so plain reads on the same day cause
            // no prefs write.
            if (cfg != _config.value) {
                save(context, cfg)
            }
        }
        return _config.value
    }

    private fun normalizeDailyCounters(cfg: FocusShieldConfig): FocusShieldConfig {
        val today = todayKey()
        // Day rollover
        val next = if (cfg.todayDate != today) {
            cfg.copy(
                todayDate = today,
                todayShieldMinutes = 0,
                todayBlocksByGroup = emptyMap(),
            )
        } else cfg
        // Auto-expire shield when timer ends
        return if (next.isShieldOn && next.shieldUntilMs > 0 && System.currentTimeMillis() >= next.shieldUntilMs) {
            next.copy(isShieldOn = false, shieldUntilMs = 0)
        } else next
    }

    fun update(context: Context, transform: (FocusShieldConfig) -> FocusShieldConfig): FocusShieldConfig {
        synchronized(this) {
            // ensureLoaded also locks on this object, which is allowed because JVM monitors are
            // reentrant; normalizing again after the transform keeps the saved date and expiry
            // current.
            val next = normalizeDailyCounters(transform(ensureLoaded(context)))
            save(context, next)
            return next
        }
    }

    private fun save(context: Context, cfg: FocusShieldConfig) {
        // The flow is updated at once, while apply writes to disk in the background.
        _config.value = cfg
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_CONFIG, gson.toJson(cfg))
            .apply()
    }

    fun isInsideScheduledWindow(cfg: FocusShieldConfig): Boolean {
        if (!cfg.scheduleEnabled) return false
        val now = java.util.Calendar.getInstance()
        val minutes = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 +
            now.get(java.util.Calendar.MINUTE)
        val start = cfg.scheduleStartHour * 60 + cfg.scheduleStartMin
        val end = cfg.scheduleEndHour * 60 + cfg.scheduleEndMin
        // Times are minutes since local midnight; e.g. 22:00 to 06:00 gives start 1320 > end 360,
        // so 23:00 (1380) and 05:00 (300) count but 12:00 (720) does not. Equal start and end
        // never match.
        return if (start <= end) minutes in start until end
        else minutes >= start || minutes < end
    }

    fun isEffectivelyBlocking(context: Context): Boolean {
        val cfg = ensureLoaded(context)
        if (cfg.isShieldOn) {
            // 0 means the shield stays on until turned off.
            if (cfg.shieldUntilMs == 0L || System.currentTimeMillis() < cfg.shieldUntilMs) return true
        }
        return isInsideScheduledWindow(cfg)
    }

    fun getBlockedPackages(cfg: FocusShieldConfig): Set<String> {
        val out = mutableSetOf<String>()
        for (g in FocusShieldCatalog.groups) {
            if (g.id in cfg.blockedGroupIds) {
                out.addAll(g.packages)
            }
        }
        return out
    }

    fun recordBlockEvent(context: Context, groupId: String) {
        update(context) { cfg ->
            val map = cfg.todayBlocksByGroup.toMutableMap()
            // A group with no entry yet starts from 0.
            map[groupId] = (map[groupId] ?: 0) + 1
            cfg.copy(todayBlocksByGroup = map)
        }
    }

    fun addShieldMinute(context: Context) {
        update(context) { cfg -> cfg.copy(todayShieldMinutes = cfg.todayShieldMinutes + 1) }
    }

    // ----- Overuse nudges -----

    fun getLastNudgedBracket(context: Context, groupId: String): Int {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY_NUDGES, null) ?: return 0
        val parsed = runCatching {
            val type = object : TypeToken<Map<String, Int>>() {}.type
            gson.fromJson<Map<String, Int>>(raw, type) ?: emptyMap()
        }.getOrDefault(emptyMap())
        // Keys combine today's date and the group id, so 0 means no nudge today or unreadable
        // stored data.
        return parsed[todayKey() + "_" + groupId] ?: 0
    }

    fun markNudgedBracket(context: Context, groupId: String, bracketMinutes: Int) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY_NUDGES, null)
        val map = runCatching {
            val type = object : TypeToken<MutableMap<String, Int>>() {}.type
            if (raw.isNullOrBlank()) mutableMapOf()
            else gson.fromJson<MutableMap<String, Int>>(raw, type) ?: mutableMapOf()
        }.getOrDefault(mutableMapOf())
        // Drop keys from earlier days
        val prefix = todayKey() + "_"
        val key = prefix + groupId
        // Keeping only today's keys stops the map from growing across days.
        val pruned = map.filterKeys { it.startsWith(prefix) }.toMutableMap()
        pruned[key] = bracketMinutes
        prefs.edit().putString(KEY_NUDGES, gson.toJson(pruned)).apply()
    }
}
