/*
 * Tests the videos route against Room rows it seeds itself, with the student signed in to a
 * StubServer. The player's ticking effects would keep an auto-advancing clock busy, so play turns
 * auto-advance off, and playUntil then steps the compose clock and the main looper by hand until a
 * condition holds. The download test checks EncryptedVideoStore directly: the stored file differs
 * from the plaintext, reads back whole and from an offset, plays without network requests, and is
 * removed by delete.
 */
package xyz.syrenix.app.ui.screens

import android.net.Uri
import android.os.Looper
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.VideosRoute
import xyz.syrenix.app.data.local.SubjectEntity
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.data.video.VideoProgressStore
import xyz.syrenix.stub.StubServer
import xyz.syrenix.stub.videoMediaBytes

/** The videos route: the list from Room, the protected player and its watch ticks, encrypted offline copies. */
@RunWith(AndroidJUnit4::class)
class VideosTest {
    /**
     * Started once for the class, and its request log is shared by every test in it.
     */
    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @get:Rule val rule = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()

    /**
     * Builds a SubjectEntity with slug-like string "s" plus the id and every boolean flag true.
     */
    private fun subject(id: Int, name: String) = SubjectEntity(id, name, "s$id", null, true, true, true, true, true, true, true)
    /**
     * Only a "youtube" source gets "yt" plus the id in that field and a false flag. Any other
     * source, such as "r2_private" for video 3, gets null and true.
     */
    private fun video(id: Int, title: String, subjectId: Int, source: String) =
        VideoEntity(id, title, "v$id", null, null, "yt$id".takeIf { source == "youtube" }, source, source != "youtube", description = null, subjectId = subjectId)

    /** The seed's videos of two subjects in Room, and the student signed in against the stand-in. */
    @Before fun seedAndSignIn() {
        // Room's clearAllTables refuses to run on the main thread, which is the thread a
        // Robolectric test runs on, so the seeding moves to Dispatchers.IO.
        runBlocking(Dispatchers.IO) {
            // Clearing first leaves exactly these two videos, which is what the counts "(2)" and
            // "(1)" below depend on.
            app.database.clearAllTables()
            val dao = app.database.dao()
            dao.upsertSubjects(listOf(subject(1, "পদার্থবিজ্ঞান"), subject(3, "রসায়ন")))
            dao.upsertVideos(listOf(video(1, "ভৌত রাশি – পরিচিতি", 1, "youtube"), video(3, "শিখা পরীক্ষা", 3, "r2_private")))
        }
        app.signIn()
    }

    /** The `videos` route as the NavHost registers it. */
    private fun showVideos() = rule.setContent {
        val nav = rememberNavController()
        val prefsState by app.prefs.state.collectAsState(UserPrefsState())
        val scope = rememberCoroutineScope()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        // Remembered so the pending context survives recomposition, as in the app's own shell.
        val pendingAiVideoCtx = remember { mutableStateOf<T20AiVideoContext?>(null) }
        NavHost(nav, "videos") {
            composable("videos") {
                // The online flag is fixed at true here.
                VideosRoute(app.database.dao(), app, prefsState, true, scope, drawerState, nav, pendingAiVideoCtx)(this, it)
            }
        }
    }

    /**
     * A substring match with a 15-second limit, longer than in the other tests, to allow time for
     * the player and the download.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listsTheVideosFromRoomAndFiltersBySubject() {
        showVideos()
        waitForText("শিখা পরীক্ষা")
        // The "all" chip counts both seeded videos, and each subject chip counts one.
        rule.onNodeWithText("সব ভিডিও (2)").assertExists()
        rule.onNodeWithText("পদার্থবিজ্ঞান (1)").performClick()
        waitForText("ভৌত রাশি – পরিচিতি")
        rule.onNodeWithText("শিখা পরীক্ষা").assertDoesNotExist()
    }

    @Test
    fun openingAVideoPlaysTheStandInsStreamAndRecordsWatchTicks() {
        showVideos()
        waitForText("রসায়ন (1)")
        // Filtering to the chemistry subject leaves only video 3, the r2_private one.
        rule.onNodeWithText("রসায়ন (1)").performClick()
        // Progress is read before playing, because the store may still hold seconds from an
        // earlier test.
        val watched = VideoProgressStore.getState(app, 3).watchedSeconds
        play("প্লে করুন")
        playUntil { VideoProgressStore.getState(app, 3).watchedSeconds > watched }
        // The player must have fetched video 3's file from the server.
        assertTrue(server.requests.any { it.startsWith("GET media/videos/3/file.wav") })
        // The end of this short video completes it and offers the chapter exam, which opens in its place.
        playUntil { VideoProgressStore.getState(app, 3).completed && shows("✅ ভিডিও দেখা সম্পন্ন!") }
        rule.onNodeWithText("🏆 MCQ পরীক্ষা দিন").performClick()
        playUntil { shows("অধ্যায় MCQ টেস্ট সেটআপ") }
    }

    /**
     * Unlike waitForText, this matches the whole text and checks once without waiting.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Taps [label] to open the player. Its ticking effects would keep an auto-advancing test clock
     *  busy forever, so time then moves by hand: on the screen's clock, and on the host's clock that
     *  times the player's own thread. */
    private fun play(label: String) {
        // Auto-advance stays off until a test sets it back, as the download test does after
        // closing the player.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText(label).performClick()
    }

    private fun playUntil(done: () -> Boolean) {
        // Bounded by 60 s of wall-clock time, so a stalled player fails with the check's message
        // instead of hanging.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "the player made no progress" }
            // Each turn moves the compose clock and the main looper by 250 ms, then sleeps 10 ms
            // so the player's own thread can run.
            rule.mainClock.advanceTimeBy(250)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(10)
        }
    }

    @Test
    fun downloadKeepsAnEncryptedCopyThatReadsBackAndDeleteRemovesIt() {
        showVideos()
        waitForText("রসায়ন (1)")
        rule.onNodeWithText("রসায়ন (1)").performClick()
        // The download shows up both in the offline count and in a label with the file size.
        rule.onNodeWithText("📥 ডাউনলোড").performClick()
        waitForText("অফলাইন (1)")
        waitForText("🔒 ডাউনলোড · 0.1 MB")

        val store = EncryptedVideoStore(app)
        val file = store.getEncryptedFile(3)
        val plain = videoMediaBytes()
        // The 64 bytes after the file's first 16 must differ from the first 64 plaintext bytes, so
        // the file does not hold the media as plain bytes at that offset.
        assertFalse(file.readBytes().copyOfRange(16, 80).contentEquals(plain.copyOfRange(0, 64)))
        // The store's data source reads the encrypted file and must return plaintext.
        val source = store.createDataSourceFactory(3).createDataSource()
        // Opens the source at position, reads 4 096-byte chunks until RESULT_END_OF_INPUT, then
        // closes it so the next call can reopen it.
        fun readFrom(position: Long): ByteArray {
            source.open(DataSpec.Builder().setUri(Uri.fromFile(file)).setPosition(position).build())
            val out = ByteArrayOutputStream()
            val buf = ByteArray(4096)
            while (true) { val n = source.read(buf, 0, buf.size); if (n == C.RESULT_END_OF_INPUT) break; out.write(buf, 0, n) }
            source.close()
            return out.toByteArray()
        }
        assertArrayEquals(plain, readFrom(0))
        // Opening at byte 37 must return exactly the plaintext from byte 37 to the end.
        assertArrayEquals(plain.copyOfRange(37, plain.size), readFrom(37))

        // The saved copy plays to its end from the encrypted file, with no request to the stand-in.
        val requests = server.requests.size
        play("অফলাইনে দেখুন")
        playUntil { shows("✅ ভিডিও দেখা সম্পন্ন!") }
        assertEquals(requests, server.requests.size)
        // Closes the player before auto-advance comes back on, so the later waits do not run
        // against its ticking effects.
        rule.onNodeWithContentDescription("বন্ধ করুন").performClick()
        rule.mainClock.autoAdvance = true

        // Delete must drop the offline count to zero and remove the encrypted file from disk.
        rule.onNodeWithText("🗑️ থেকে মুছুন").performClick()
        waitForText("অফলাইন (0)")
        assertFalse(file.exists())
    }
}
