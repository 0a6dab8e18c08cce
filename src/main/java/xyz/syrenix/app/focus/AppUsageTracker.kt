/*
 * Reads the device's usage statistics for today or a multi-day window. It folds per-package
 * foreground time into one row for this app and one row per catalog group, then derives a focus
 * score from the two totals. queryUsageSnapshot does the core work. The overuse nudge and the
 * server sync both call it with daysBack = 1 and combine its rows with state from
 * FocusShieldStore, which is loaded through ensureLoaded first. Both permission checks treat any
 * exception as not granted.
 */
package xyz.syrenix.app.focus

import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.Calendar
import xyz.syrenix.app.MainActivity
import xyz.syrenix.app.R
import xyz.syrenix.app.data.remote.AppUsageItemDto
import xyz.syrenix.app.data.remote.AppUsageSyncRequest
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.notifications.T20NotificationHelper

object AppUsageTracker {

    /**
     * From Q onward unsafeCheckOpNoThrow is used, and older versions fall back to the deprecated
     * checkOpNoThrow. Only MODE_ALLOWED counts, so MODE_DEFAULT, MODE_IGNORED or a thrown
     * exception all give false.
     */
    fun hasUsageAccess(context: Context): Boolean = runCatching {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        @Suppress("DEPRECATION")
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                context.packageName
            )
        } else {
            appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                context.packageName
            )
        }
        mode == AppOpsManager.MODE_ALLOWED
    }.getOrDefault(false)

    /**
     * A throwing settings check is reported as no overlay permission.
     */
    fun hasOverlayPermission(context: Context): Boolean = runCatching {
        Settings.canDrawOverlays(context)
    }.getOrDefault(false)

    /**
     * With no usage access, or no UsageStatsManager, it returns hasUsageAccess false, zero
     * minutes, score 100 and no rows.
     */
    fun queryUsageSnapshot(context: Context, daysBack: Int = 1): LocalUsageSnapshot {
        if (!hasUsageAccess(context)) {
            return LocalUsageSnapshot(false, 0, 0, 100, emptyList())
        }
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            ?: return LocalUsageSnapshot(false, 0, 0, 100, emptyList())

        val end = System.currentTimeMillis()
        // The window starts at local midnight. With daysBack = 3 it moves back two days, covering
        // today plus the two days before. A daysBack of 0 or less behaves like 1.
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            if (daysBack > 1) {
                add(Calendar.DAY_OF_YEAR, -(daysBack - 1))
            }
        }
        val start = cal.timeInMillis

        // A failing query is treated as no data. Entries from several daily buckets are summed per
        // package, and entries with zero foreground time are skipped.
        val stats = runCatching {
            usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end)
        }.getOrNull() ?: emptyList()
        val byPkg = mutableMapOf<String, Long>()
        for (s in stats) {
            if (s.totalTimeInForeground <= 0) continue
            byPkg[s.packageName] = (byPkg[s.packageName] ?: 0L) + s.totalTimeInForeground
        }

        val blocks = FocusShieldStore.ensureLoaded(context)
        val rows = mutableListOf<LocalAppUsageRow>()

        // This app always gets a row, even at 0 minutes. Milliseconds are truncated to whole
        // minutes, so 119,999 ms counts as 1.
        val t20Ms = byPkg[FocusShieldCatalog.SYRENIX_PACKAGE] ?: 0L
        val t20Min = (t20Ms / 60_000L).toInt()
        rows += LocalAppUsageRow(
            groupId = "syrenix",
            appName = "SYRENIX App",
            emoji = "🎓",
            category = "study",
            minutesUsed = t20Min,
            shieldBlocks = 0,
            appPackage = FocusShieldCatalog.SYRENIX_PACKAGE
        )

        var distractionMin = 0
        for (g in FocusShieldCatalog.groups) {
            val ms = g.packages.sumOf { p -> byPkg[p] ?: 0L }
            val min = (ms / 60_000L).toInt()
            // Shield block counts are only kept per day, so they are reported only for a one-day
            // window. A group is kept if it has at least one minute or at least one block.
            val shieldBlocks = if (daysBack == 1) blocks.todayBlocksByGroup[g.id] ?: 0 else 0
            if (min <= 0 && shieldBlocks <= 0) continue
            distractionMin += min
            // Each group row reports the first package in its list as its representative package.
            rows += LocalAppUsageRow(
                groupId = g.id,
                appName = g.label,
                emoji = g.emoji,
                category = g.category,
                minutesUsed = min,
                shieldBlocks = shieldBlocks,
                appPackage = g.packages.first()
            )
        }

        // Study rows come first, then rows by minutes in descending order. No catalog group uses
        // category "study", so this app's row always leads.
        rows.sortWith(compareByDescending<LocalAppUsageRow> { it.category == "study" }.thenByDescending { it.minutesUsed })

        val total = t20Min + distractionMin
        // The score is this app's share of total minutes. For example, 30 study minutes and 90
        // distraction minutes give 3000 / 120 = 25. With no usage at all the score is 100.
        val score = if (total <= 0) 100 else ((t20Min * 100.0) / total).toInt().coerceIn(0, 100)

        return LocalUsageSnapshot(
            hasUsageAccess = true,
            syrenixMinutes = t20Min,
            distractionMinutes = distractionMin,
            focusScorePercent = score,
            rows = rows
        )
    }

    /** Fire a notification when a distraction app crosses 30-min multiples (30, 60, 90…). */
    fun checkAndFire30MinOveruseNudge(context: Context) {
        // Does nothing if the stored toggle is off or usage access is missing.
        val store = FocusShieldStore.ensureLoaded(context)
        if (!store.overuseAlertEnabled) return
        if (!hasUsageAccess(context)) return

        val snap = queryUsageSnapshot(context, daysBack = 1)
        // Only non-study rows with at least 30 minutes today qualify.
        val overused = snap.rows.filter { row ->
            row.category != "study" && row.minutesUsed >= 30
        }
        if (overused.isEmpty()) return

        T20NotificationHelper.ensureChannel(context)
        for (row in overused) {
            // The bracket rounds down to a multiple of 30, so 75 minutes gives 60. A nudge fires
            // only when the bracket exceeds the stored one, so a group already nudged at 60 waits
            // until 90. The bracket is marked before posting, so a failed post is not retried for
            // that bracket.
            val bracket = (row.minutesUsed / 30) * 30
            val lastBracket = FocusShieldStore.getLastNudgedBracket(context, row.groupId)
            if (bracket <= lastBracket) continue
            FocusShieldStore.markNudgedBracket(context, row.groupId, bracket)
            val openApp = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // The request code is derived from the group id, giving each group its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes an existing one.
            val pi = PendingIntent.getActivity(
                context,
                row.groupId.hashCode() + 4000,
                openApp,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val builder = NotificationCompat.Builder(context, "syrenix_updates")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("⏰ ${row.appName}-এ আজ ${row.minutesUsed} মিনিট শেষ!")
                .setContentText("আজকের স্টাডি টাস্ক শেষ করতে SYRENIX-তে ফিরে আসুন অথবা Focus Shield চালু করুন।")
                .setStyle(NotificationCompat.BigTextStyle().bigText(
                    "আপনি আজ ${row.appName}-এ ইতিমধ্যে ${row.minutesUsed} মিনিট কাটি\u09dfেছেন " +
                        "(SYRENIX-তে প\u09dcা: ${snap.syrenixMinutes} মি.)। " +
                        "মনোযোগ ধরে রাখতে এখনই SYRENIX-তে ফিরে আসুন!"
                ))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pi)
            // Failures from notify are swallowed. The id is 4100 plus the low 8 bits of the group
            // id's hash, which stays within 4100 to 4355. A later nudge for the same group
            // therefore replaces the earlier one.
            runCatching {
                NotificationManagerCompat.from(context)
                    .notify(4100 + (row.groupId.hashCode() and 0xFF), builder.build())
            }
            // Only one notification per check
            break
        }
    }

    /**
     * Returns false for a blank token, missing usage access, no rows, or a failed or throwing
     * request. Rows are empty only when UsageStatsManager is unavailable, since this app's row is
     * always added otherwise.
     */
    suspend fun syncTodayUsageToServer(
        context: Context,
        api: T20ApiService,
        authToken: String
    ): Boolean {
        if (authToken.isBlank() || !hasUsageAccess(context)) return false
        val blocks = FocusShieldStore.ensureLoaded(context)
        val snap = queryUsageSnapshot(context, daysBack = 1)
        if (snap.rows.isEmpty()) return false
        // The usage date comes from FocusShieldStore.todayKey(), not from the snapshot's time
        // window.
        val enforced = FocusShieldStore.todayKey()
        val req = AppUsageSyncRequest(
            usageDate = enforced,
            focusShieldMinutes = blocks.todayShieldMinutes,
            shieldTampered = blocks.shieldTampered,
            apps = snap.rows.map { row ->
                AppUsageItemDto(
                    appPackage = row.appPackage,
                    appName = row.appName,
                    category = row.category,
                    minutesUsed = row.minutesUsed,
                    shieldBlocksCount = row.shieldBlocks
                )
            }
        )
        return runCatching {
            api.syncAppUsage(req).isSuccessful
        }.getOrDefault(false)
    }

    /**
     * Values under 60 show minutes only. Otherwise 125 splits into h = 2 and m = 5, while 120
     * leaves out the minute part.
     */
    fun formatMinutesBn(minutes: Int): String = when {
        minutes < 60 -> "$minutes মি."
        else -> {
            val h = minutes / 60
            val m = minutes % 60
            if (m > 0) "$h ঘণ্টা $m মি." else "$h ঘণ্টা"
        }
    }
}
