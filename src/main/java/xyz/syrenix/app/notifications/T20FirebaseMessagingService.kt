package xyz.syrenix.app.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import xyz.syrenix.app.SyreNixApp

/**
 * Firebase Cloud Messaging — নতুন token এলে topic সাবস্ক্রিপশন ঠিক করে,
 * আর push message এলে সিস্টেম নোটিফিকেশন দেখায়।
 */
class T20FirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val app = application as? SyreNixApp ?: return
        // A null slug and the default userId 0 keep only `all`; any stored class, user and admin
        // topics are unsubscribed.
        T20NotificationHelper.syncFcmTopics(this, null)
        runCatching {
            // শুধু syncRepository অ্যাক্সেস করা হয়; ব্যর্থ হলে উপেক্ষা।
            app.syncRepository
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val title = message.notification?.title
            ?: message.data["title"] ?: "SYRENIX আপডেট"
        // A message with no body is dropped without showing anything.
        val body = message.notification?.body
            ?: message.data["body"] ?: return
        val url = message.data["url"]
        T20NotificationHelper.showNotification(
            context = this,
            id = (System.currentTimeMillis() % 100000).toInt(),
            title = title,
            body = body,
            url = url,
        )
    }
}
