package xyz.syrenix.app.notifications

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import xyz.syrenix.app.SyreNixApp
import java.util.concurrent.TimeUnit

/**
 * WorkManager হলো Firebase না থাকলেও notification আসার backup mechanism।
 * পরবর্তী ফেচে নতুন নোটিফিকেশন এলে সিস্টেম নোটিফিকেশন দেখাবে।
 *
 * FCM-এর পাশাপাশি এটাও চলে (dedupe by last_notified_id)।
 */
class NotificationPollWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Without the app class there is no api or prefs to use; returning success avoids retries.
        val app = applicationContext as? SyreNixApp ?: return Result.success()
        return try {
            val prefs = app.prefs.current()
            val slug = prefs.activeClassSlug.takeIf { it.isNotBlank() }
            val response = app.api.getNotifications(slug)
            val items = response.notifications
            if (items.isNotEmpty()) {
                T20NotificationHelper.saveCachedNotifications(applicationContext, items)
                val lastNotified = T20NotificationHelper.getLastNotifiedId(applicationContext)
                val newest = items.maxByOrNull { it.id }
                // Only the newest item counts: with watermark 10 and ids 11, 12, 13, one
                // notification for 13 is shown and the watermark jumps to 13.
                if (newest != null && newest.id > lastNotified) {
                    // প্রথমবার (lastNotified==0) হলে notif দেখানোটা নয়,
                    // শুধু watermark সেট করে রাখি — না হলে সাধারণ ইন্সটলেই
                    // পুরোনো সব নোটিফিকেশন একবারে ঢালা হয়ে যেতো।
                    if (lastNotified > 0) {
                        T20NotificationHelper.showNotification(
                            context = applicationContext,
                            id = newest.id,
                            title = newest.title,
                            body = newest.body,
                            url = newest.url,
                        )
                    }
                    // The watermark advances even on the first run, when nothing was shown, so
                    // later polls compare against it.
                    T20NotificationHelper.setLastNotifiedId(applicationContext, newest.id)
                }
            }
            Result.success()
        } catch (_: Throwable) {
            Result.success() // ব্যাকগ্রাউন্ড চেক ব্যর্থ হলেও worker failure চাই না — পরেরবার চেক হবে।
        }
    }

    companion object {
        private const val WORK_NAME = "syrenix_notification_poll"

        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // 15 minutes is the smallest period WorkManager allows for periodic work.
            val request = PeriodicWorkRequest.Builder(
                NotificationPollWorker::class.java,
                15, TimeUnit.MINUTES,
            )
                .setConstraints(constraints)
                .build()
            // KEEP leaves an already scheduled poll in place, so calling this on every launch does
            // not reset its timer.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }
    }
}
