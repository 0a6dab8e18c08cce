/*
 * Keeps notification state in one private SharedPreferences file, builds system notifications and
 * manages FCM topic subscriptions. The poll worker saves each fetched list here, compares the
 * newest id with the last-notified watermark, then calls showNotification and setLastNotifiedId.
 * The messaging service calls showNotification directly and calls syncFcmTopics when a new token
 * arrives. Read state is a second, separate watermark: markAllRead only raises it, and unreadCount
 * counts ids above it. syncFcmTopics stores each subscribed topic name, so a later call can
 * unsubscribe from the old topic when the value changes.
 */
package xyz.syrenix.app.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import xyz.syrenix.app.MainActivity
import xyz.syrenix.app.R
import xyz.syrenix.app.data.remote.AppNotificationDto

/**
 * নোটিফিকেশন helper সবকিছু একত্রে এখানে:
 *  • স্থানীয় cache + reading watermark (last-read-id) ডেটা;
 *  • নতুন `AppNotificationDto` এলে সিস্টেম-নোটিফিকেশন দেখানোর কাজ;
 *  • FCM topic সাবস্ক্রিপশন (`syncFcmTopics`)।
 */
object T20NotificationHelper {

    /**
     * All keys below, including the literal user and admin topic keys, live in this one
     * preferences file.
     */
    private const val PREFS_NAME = "t20_notif_prefs"
    private const val KEY_LAST_READ_ID = "last_read_id"
    private const val KEY_LAST_NOTIFIED_ID = "last_notified_id"
    private const val KEY_CACHED_JSON = "cached_notifications_json"
    private const val KEY_SUBSCRIBED_CLASS = "subscribed_class_topic"

    /**
     * Public so other code can post to the same channel that ensureChannel creates.
     */
    const val CHANNEL_ID = "syrenix_updates"

    private val gson = Gson()

    /**
     * Creating a channel that already exists with the same id is harmless, so this runs before
     * every notification.
     */
    fun ensureChannel(context: Context) {
        // Channels exist only from API 26; older versions skip this and use the builder's priority
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "SYRENIX আপডেট ও নোটিশ",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "পরীক্ষার রুটিন, লাইভ এক্সাম অ্যালার্ট ও গুরুত্বপূর্ণ আপডেট"
                enableVibration(true)
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    fun showNotification(context: Context, id: Int, title: String, body: String, url: String? = null) {
        // The channel must exist before notify, or the notification is dropped on API 26 and
        // above.
        ensureChannel(context)
        // Android 13+ এ POST_NOTIFICATIONS পারমিশন ছাড়া কিছুই দেখাবে না — নিঃশব্দে বাদ দেই।
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS,
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) return

        // Only http or https links open externally; any other or blank url falls back to the
        // in-app notifications screen.
        val openIntent = if (!url.isNullOrBlank() && (url.startsWith("http://") || url.startsWith("https://"))) {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        } else {
            Intent(context, MainActivity::class.java).apply {
                // CLEAR_TOP reuses a running MainActivity instead of stacking a new one, and
                // NEW_TASK is needed when the caller is a service or worker context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("open_route", "notifications")
            }
        }
        // The notification id doubles as the request code, so each id gets its own PendingIntent;
        // UPDATE_CURRENT replaces the extras when the same id is reused.
        val pending = PendingIntent.getActivity(context, id, openIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title.ifBlank { "SYRENIX আপডেট" })
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()

        try {
            // notify with an id that is already showing replaces that notification instead of
            // adding one.
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (_: Throwable) {
            // ignore — দেখানো ব্যর্থ হলে চুপ থাকি।
        }
    }

    fun saveCachedNotifications(context: Context, list: List<AppNotificationDto>) {
        // Overwrites the whole cached list on each save; there is no merge with earlier items.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_CACHED_JSON, gson.toJson(list)).apply()
    }

    fun loadCachedNotifications(context: Context): List<AppNotificationDto> {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_CACHED_JSON, null) ?: return emptyList()
        return try {
            // A TypeToken is required because the generic List type is erased at runtime.
            gson.fromJson<List<AppNotificationDto>>(raw,
                object : com.google.gson.reflect.TypeToken<List<AppNotificationDto>>() {}.type)
                ?: emptyList()
        } catch (_: Throwable) {
            // Corrupt or old-format JSON yields an empty list instead of a crash.
            emptyList()
        }
    }

    /**
     * The default of 0 is what the poll worker treats as its first run, which only sets the
     * watermark.
     */
    fun getLastNotifiedId(context: Context): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_LAST_NOTIFIED_ID, 0)

    fun setLastNotifiedId(context: Context, id: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_LAST_NOTIFIED_ID, id).apply()
    }

    fun getLastReadId(context: Context): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_LAST_READ_ID, 0)

    fun markAllRead(context: Context, maxId: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Only raises the watermark; for example, with a stored value of 12 and maxId 9, it stays
        // at 12.
        if (maxId > prefs.getInt(KEY_LAST_READ_ID, 0)) {
            prefs.edit().putInt(KEY_LAST_READ_ID, maxId).apply()
        }
    }

    fun unreadCount(context: Context, items: List<AppNotificationDto>): Int {
        val lastRead = getLastReadId(context)
        // With lastRead 5 and ids [3, 6, 8], this returns 2.
        return items.count { it.id > lastRead }
    }

    /**
     * FirebaseMessaging-এ টপিক সাবস্ক্রিপশন।
     * - সবাই: `all`।
     * - ক্লাস: `class_<slug>` (টার্গেটেড)।
     * - ব্যক্তিগত: `user_<id>`।
     * - প্রশাসক: `admin_<id>` + `admin_all`।
     */
    fun syncFcmTopics(context: Context, activeClassSlug: String?, userId: Int = 0, canModerateAi: Boolean = false) {
        try {
            // Returns early when Firebase was never initialised, since
            // FirebaseMessaging.getInstance would otherwise throw.
            if (FirebaseApp.getApps(context).isEmpty()) return
            val fm = FirebaseMessaging.getInstance()
            // সবাই — broadcast।
            fm.subscribeToTopic("all")
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

            // ── Class topic ──────────────────────────────────────────────────────────
            val oldClassTopic = prefs.getString(KEY_SUBSCRIBED_CLASS, null)
            // The slug "all" is skipped because the broadcast topic already covers it; characters
            // that are not allowed are stripped, so "Class 10!" becomes "class_Class10".
            val newClassTopic = activeClassSlug?.takeIf { it.isNotBlank() && it != "all" }
                ?.replace(Regex("[^a-zA-Z0-9_-]"), "")?.let { "class_$it" }
            // Unsubscribes from the previous class before subscribing, so a class change never
            // leaves the device in two class topics.
            if (!oldClassTopic.isNullOrBlank() && oldClassTopic != newClassTopic) {
                fm.unsubscribeFromTopic(oldClassTopic)
            }
            if (!newClassTopic.isNullOrBlank()) {
                fm.subscribeToTopic(newClassTopic)
                prefs.edit().putString(KEY_SUBSCRIBED_CLASS, newClassTopic).apply()
            }

            // ── User topic ───────────────────────────────────────────────────────────
            val oldUserTopic = prefs.getString("subscribed_user_topic", null)
            // A userId of 0 or below means no personal topic.
            val newUserTopic = if (userId > 0) "user_$userId" else null
            if (!oldUserTopic.isNullOrBlank() && oldUserTopic != newUserTopic) {
                fm.unsubscribeFromTopic(oldUserTopic)
            }
            if (!newUserTopic.isNullOrBlank()) {
                fm.subscribeToTopic(newUserTopic)
                prefs.edit().putString("subscribed_user_topic", newUserTopic).apply()
            }

            // ── Admin topic ──────────────────────────────────────────────────────────
            val oldAdminTopic = prefs.getString("subscribed_admin_topic", null)
            val newAdminTopic = if (userId > 0 && canModerateAi) "admin_$userId" else null
            if (!oldAdminTopic.isNullOrBlank() && oldAdminTopic != newAdminTopic) {
                fm.unsubscribeFromTopic(oldAdminTopic)
                // admin_all is dropped together with the old admin topic and is re-added just
                // below if a new admin topic applies.
                fm.unsubscribeFromTopic("admin_all")
            }
            if (!newAdminTopic.isNullOrBlank()) {
                fm.subscribeToTopic(newAdminTopic)
                // Order matters: this subscribe comes after the unsubscribe above, so admin_all
                // stays subscribed when only the user id changes.
                fm.subscribeToTopic("admin_all")
                prefs.edit().putString("subscribed_admin_topic", newAdminTopic).apply()
            }
        } catch (_: Throwable) {
            // Firebase-এ ত্রুটি হলে চুপ থাকি — ব্যাকআপ পোলিং কাজ করবে।
        }
    }
}
