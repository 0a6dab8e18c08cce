package xyz.syrenix.app.ui.screens

import android.content.ComponentName
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.remote.LoginRequest
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.data.video.VideoProgressStore
import xyz.syrenix.stub.StubServer
import xyz.syrenix.stub.videoMediaBytes

/** Videos: the list, the protected player and its watch ticks, encrypted offline copies. */
@RunWith(AndroidJUnit4::class)
class VideosTest {
    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    private val rule = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()

    // The manifest declares no ComponentActivity for the compose rule to host the screens in.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(rule)

    @Before fun signIn() = runBlocking(Dispatchers.IO) {
        app.database.clearAllTables()
        val auth = app.api.login(LoginRequest("student@syrenix.test", password = "student123")).body()!!
        app.prefs.setAuth(auth.token!!, auth.user!!.name, auth.user!!.email, auth.user!!.id)
    }

    /** The playback answer for [videoId], once the API client bears the stored token. */
    private fun playback(videoId: Int) = runBlocking {
        var body = app.api.getVideoPlayback(videoId).body()
        repeat(50) { if (body == null) { Thread.sleep(100); body = app.api.getVideoPlayback(videoId).body() } }
        body!!
    }

    @Test
    fun playerStreamsTheStandInsUrlAndRecordsWatchTicks() {
        val url = playback(3).streamUrl!!
        val store = EncryptedVideoStore(app)
        var examOpened = false
        rule.setContent { ProtectedVideoPlayerScreen(3, "শিখা পরীক্ষা", url, false, "wm", store, {}, { examOpened = true }) }
        rule.waitUntil(20_000) { VideoProgressStore.getState(app, 3).watchedSeconds > 0 }
        assertTrue(server.requests.any { it.startsWith("GET media/videos/3/file.wav") })
        // The end of this short video completes it and offers the chapter exam.
        rule.waitUntil(20_000) { VideoProgressStore.getState(app, 3).completed }
        rule.onNodeWithText("🏆 MCQ পরীক্ষা দিন").performClick()
        assertTrue(examOpened)
    }

    @Test
    fun encryptedDownloadReadsBackTheOriginalBytesAndDeleteRemovesIt() {
        val store = EncryptedVideoStore(app)
        val file = runBlocking { store.downloadEncrypted(3, playback(3).downloadUrl!!) }.getOrThrow()
        val plain = videoMediaBytes()
        assertFalse(file.readBytes().copyOfRange(16, 16 + 64).contentEquals(plain.copyOfRange(0, 64)))
        val source = store.createDataSourceFactory(3).createDataSource()
        fun readFrom(position: Long): ByteArray {
            source.open(DataSpec.Builder().setUri(Uri.fromFile(file)).setPosition(position).build())
            val out = java.io.ByteArrayOutputStream()
            val buf = ByteArray(4096)
            while (true) { val n = source.read(buf, 0, buf.size); if (n == C.RESULT_END_OF_INPUT) break; out.write(buf, 0, n) }
            source.close()
            return out.toByteArray()
        }
        assertArrayEquals(plain, readFrom(0))
        assertArrayEquals(plain.copyOfRange(37, plain.size), readFrom(37))
        assertTrue(3 in store.downloadedIds.value)
        store.deleteOfflineVideo(3)
        assertFalse(file.exists() || 3 in store.downloadedIds.value)
    }
}
