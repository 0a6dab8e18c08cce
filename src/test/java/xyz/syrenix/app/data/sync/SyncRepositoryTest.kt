/*
 * Runs the sync repository and the offline action queue under Robolectric against one StubServer
 * shared by the whole class. The app, its DAO and its prefs come from the application context. The
 * server's request log is the evidence for which endpoints were called: the tests take a snapshot
 * of its size, or count its entries, to show that a delta sync only asks for the manifest and that
 * a queued action is posted exactly once. Results are also read back from the DAO and from prefs.
 */
package xyz.syrenix.app.data.sync

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.remote.TrackerFocusRequest
import xyz.syrenix.app.ui.screens.signIn
import xyz.syrenix.stub.StubServer

@RunWith(RobolectricTestRunner::class)
class SyncRepositoryTest {
    companion object {
        /**
         * One server for every test in the class; useAsApiBaseUrl points the app at it before any
         * test runs.
         */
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

    private val app = ApplicationProvider.getApplicationContext<SyreNixApp>()
    private val dao = app.database.dao()

    @Test
    fun downloadThenDeltaSyncAsksOnlyForChanges() = runBlocking {
        // getOrThrow turns a failed Result into an exception, so a broken sync fails the test here
        // and not at a later assertion.
        app.syncRepository.syncClass("class-9").getOrThrow()
        val summary = dao.observeOfflineSummary().first()
        assertTrue(summary.mcqs > 0 && summary.notes > 0)
        val prefs = app.prefs.current()
        assertTrue(prefs.onboardingDone)
        assertEquals("class-9", prefs.activeClassSlug)
        assertEquals(100, app.syncRepository.progress.value.percent)

        // The log size is recorded before the delta sync, so only the requests that the delta sync
        // makes are examined.
        val before = server.requests.size
        // Right after a full download the delta sync is expected to report no work (false),
        // fetching the manifest but no mcqs or structure pages.
        assertFalse(app.syncRepository.backgroundDeltaSyncIfNeeded().getOrThrow())
        val asked = server.requests.drop(before)
        assertTrue(asked.any { it.contains("sync/manifest") })
        assertFalse(asked.any { it.contains("sync/mcqs") || it.contains("sync/structure") })
    }

    @Test
    fun queuedActionIsSentOnceAndDroppedRefusedOneStays() = runBlocking {
        // signIn stores a token in prefs, which is read next and passed to both flushes.
        app.signIn()
        val token = app.prefs.current().authToken
        OfflineSyncStore.enqueueAction(dao, OfflineSyncStore.ACTION_TRACKER_FOCUS, "focus", TrackerFocusRequest(25, 20))
        // No category: the server refuses it, so it stays queued with one more retry.
        OfflineSyncStore.enqueueAction(dao, OfflineSyncStore.ACTION_TRACKER_DISTRACTION, "distraction", mapOf("minutes_lost" to 5))
        // Two flushes at once, as the shell's and the delta sync's when the app comes online.
        val sent = List(2) { async(Dispatchers.IO) { OfflineSyncStore.flushPendingActions(dao, app.api, token) } }.awaitAll()
        // Across both concurrent flushes, exactly one action counts as sent: the focus action. The
        // refused distraction action counts for neither flush.
        assertEquals(1, sent.sum())
        val left = dao.getAllPendingActions()
        assertEquals(listOf(OfflineSyncStore.ACTION_TRACKER_DISTRACTION), left.map { it.actionType })
        assertTrue(left.single().retryCount > 0)
        // The server log confirms the focus endpoint was hit only once, so the two concurrent
        // flushes did not both post it.
        assertEquals(1, server.requests.count { it.startsWith("POST tracker/focus/complete") })
    }
}
