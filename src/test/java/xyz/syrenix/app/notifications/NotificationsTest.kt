/*
 * Exercises the app's notifications three ways against a shared StubServer: NotificationsScreen
 * listing the active class's notifications, NotificationPollWorker run once through WorkManager,
 * and T20FirebaseMessagingService handling push data. Every check of what was shown reads
 * Robolectric's shadow NotificationManager through posted(). The poll test depends on the
 * last-notified id that T20NotificationHelper stores, which it resets to 0 before polling so that
 * the first run only sets a watermark.
 */
package xyz.syrenix.app.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.AppNotificationDto
import xyz.syrenix.app.ui.screens.NotificationsScreen
import xyz.syrenix.stub.StubServer

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    companion object {
        private lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer().start()
            server.useAsApiBaseUrl()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<SyreNixApp>()

    /**
     * All notifications that the shadow NotificationManager holds; the tests compare this list's
     * size and extras.
     */
    private fun posted(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun grant() {
        // Granted before each test, so posting is not blocked by the runtime notification
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun screenListsTheActiveClassNotifications() {
        compose.setContent {
            NotificationsScreen(app.api, UserPrefsState(activeClassSlug = "class-9"), true, {})
        }
        // Waits up to 10 s for a class-9 notification to load, then checks that one from another
        // class is absent, which shows filtering by activeClassSlug.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("নবম শ্রেণির লাইভ পরীক্ষা").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("এইচএসসি রসায়ন").assertDoesNotExist()
    }

    @Test
    fun pollFirstSetsTheWatermarkThenShowsOnlyTheNewest() {
        val workManager = WorkManager.getInstance(app)
        // Cancels work left over from earlier tests so the poll enqueued below runs alone; get()
        // blocks until the cancellation completes.
        workManager.cancelAllWork().result.get()
        runBlocking { app.prefs.setActiveClass("class-9", "নবম শ্রেণি") }
        // A watermark of 0 means nothing has been notified yet.
        T20NotificationHelper.setLastNotifiedId(app, 0)

        // The first poll from 0 posts nothing but moves the watermark to the highest existing id,
        // 2, so the seeded notifications are never shown as new.
        poll(workManager)
        assertEquals(0, posted().size)
        assertEquals(2, T20NotificationHelper.getLastNotifiedId(app))

        server.state.notifications += AppNotificationDto(11, "পুরোনো নয়", "এক", topic = "class-9")
        server.state.notifications += AppNotificationDto(12, "নতুন মডেল টেস্ট", "দুই", topic = "class-9")
        // Ids 11 and 12 are both above the watermark of 2, yet only the newest, 12, is posted, and
        // 12 becomes the new watermark.
        poll(workManager)
        assertEquals(listOf("নতুন মডেল টেস্ট"), posted().map { it.extras.getString(Notification.EXTRA_TITLE) })
        assertEquals(12, T20NotificationHelper.getLastNotifiedId(app))
    }

    @Test
    fun pushWithBodyShowsANotificationWithoutBodyNone() {
        val service = Robolectric.setupService(T20FirebaseMessagingService::class.java)
        // A data message with a title but no body posts nothing; adding a body posts exactly one
        // notification whose text is that body.
        service.onMessageReceived(RemoteMessage.Builder("syrenix@fcm").addData("title", "হ্যালো").build())
        assertEquals(0, posted().size)
        service.onMessageReceived(RemoteMessage.Builder("syrenix@fcm").addData("title", "হ্যালো").addData("body", "নতুন নোটিশ").build())
        assertEquals("নতুন নোটিশ", posted().single().extras.getString(Notification.EXTRA_TEXT))
    }

    /**
     * Runs one poll to completion: it enqueues the work, then checks its state up to 200 times, 50
     * ms apart (about 10 s), idling the main looper on each round so that work posted to the main
     * thread runs. It fails with an error if the work never finishes.
     */
    private fun poll(workManager: WorkManager) {
        val request = OneTimeWorkRequest.from(NotificationPollWorker::class.java)
        workManager.enqueue(request).result.get()
        repeat(200) {
            if (workManager.getWorkInfoById(request.id).get()?.state?.isFinished == true) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        error("poll did not finish")
    }
}
