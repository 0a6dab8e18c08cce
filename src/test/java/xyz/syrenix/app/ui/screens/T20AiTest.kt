/*
 * Drives the t20_ai and t20_ai_video routes against a StubServer, switching accounts inside one
 * test and reading the server's recorded state. The online and videoCtx fields are snapshot state
 * read during composition, so a test can change connectivity or the video context and the routes
 * recompose. show keeps the NavHostController in nav, which lets a test leave a route and come
 * back. ask, click and waitFor find nodes by substring, with a 10-second limit.
 */
package xyz.syrenix.app.ui.screens

import android.Manifest
import android.os.Looper
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import xyz.syrenix.app.AiScreenComposable
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.T20AiNavContent
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.stub.StubServer

/** The t20_ai and t20_ai_video routes against the stand-in: ask, moderate, queue offline, voice. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class T20AiTest {
    /**
     * One server serves every test in the class, so the message lists it records build up from
     * test to test.
     */
    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @get:Rule val compose = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()
    private val dao get() = app.database.dao()
    /**
     * Read inside setContent, so setting online.value recomposes both routes with the new flag.
     */
    private val online = mutableStateOf(true)
    /**
     * Passed as the MutableState itself, so the video route reads whatever context the test set
     * before show.
     */
    private val videoCtx = mutableStateOf<T20AiVideoContext?>(null)
    /**
     * Assigned during the first composition, so it can be used only after show has run.
     */
    private lateinit var nav: NavHostController

    /**
     * Auth lives in persistent prefs, so each test signs out to keep the next one from starting
     * signed in.
     */
    @After
    fun signOut() = runBlocking { app.prefs.clearAuth() }

    private fun show(start: String) = compose.setContent {
        nav = rememberNavController()
        val prefsState by app.prefs.state.collectAsState(UserPrefsState())
        val scope = rememberCoroutineScope()
        val overlay = mutableStateOf(false)
        NavHost(nav, startDestination = start) {
            composable("t20_ai") {
                T20AiNavContent(dao, app, prefsState, online.value, scope, DrawerState(DrawerValue.Closed), nav, overlay)(this, it)
            }
            composable("t20_ai_video") {
                AiScreenComposable(dao, app, prefsState, online.value, nav, videoCtx, overlay)(this, it)
            }
            // A placeholder destination, so that navigating here and popping back re-enters t20_ai
            // after the account switch.
            composable("auth") { Text("AUTH ROUTE") }
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The same text can be in several nodes, for example a name in a list and in a header, so the
     * last match gets the click.
     */
    private fun click(text: String) { waitFor(text); compose.onAllNodesWithText(text, substring = true).onLast().performClick() }

    private fun ask(question: String) {
        // The Send control must be absent while the field is empty, which checks that it appears
        // only after typing.
        compose.onNodeWithContentDescription("Send").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextInput(question)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    @Test
    fun questionIsAnsweredOnceAnAdminApprovesTheDraft() {
        // The student's name is kept to find their thread later in the admin inbox.
        val student = app.signIn().name
        show("t20_ai")
        ask("ত্বরণের একক কী?")
        waitFor("ত্বরণের একক কী?")
        waitFor("টিচার যাচাই করে এই চ্যাটেই পাঠাবেন")

        // Switches to the admin account while the same screen stays composed, so the admin
        // controls appear without a new setContent.
        app.signIn("admin@syrenix.test", "admin123")
        click("🛡️ অ্যাডমিন ইনবক্স")
        click(student)
        click("✅ অনুমোদন")
        // Checked on the server's state rather than the UI, waiting for an approved draft whose
        // body holds the question's keyword.
        compose.waitUntil(10_000) { server.state.ai.messages.any { it.isDraft && it.approval == "approved" && "ত্বরণের" in it.body!! } }

        // Back as the student, the approved draft is the answer in the thread.
        app.signIn()
        // Leaving for the placeholder route and popping back makes the thread load again as the
        // student.
        compose.runOnIdle { nav.navigate("auth") }
        compose.runOnIdle { nav.popBackStack() }
        waitFor("তোমার প্রশ্ন: «ত্বরণের একক কী?»")
        waitFor("✅ যাচাই করেছেন: T20 অ্যাডমিন")
    }

    @Test
    fun offlineQuestionAboutAVideoIsQueuedThenFlushed() {
        app.signIn()
        online.value = false
        // timestampSec 75 is shown as 1:15, that is 1 × 60 + 15.
        videoCtx.value = T20AiVideoContext(videoId = 1, videoTitle = "ভৌত রাশি – পরিচিতি", subjectId = 1, timestampSec = 75)
        show("t20_ai_video")
        waitFor("ভিডিও নিয়ে প্রশ্ন: ভৌত রাশি – পরিচিতি • 1:15")
        ask("মাত্রা কী?")
        waitFor("অফলাইনে সেভ")
        // single() fails if the offline send queued no action or more than one.
        val queued = runBlocking { dao.getAllPendingActions() }.single()
        assertEquals(OfflineSyncStore.ACTION_T20AI_STUDENT_MSG, queued.actionType)
        assertTrue(server.state.ai.messages.none { it.body == "মাত্রা কী?" })

        val token = runBlocking { app.prefs.current().authToken }
        // Flushing by hand with the stored token must report one action sent, and the message
        // reaches the server with videoId 1.
        assertEquals(1, runBlocking { OfflineSyncStore.flushPendingActions(dao, app.api, token) })
        assertEquals(1, server.state.ai.messages.single { it.body == "মাত্রা কী?" }.videoId)
        // Going online again must remove the offline-saved label once the chat shows the sent
        // message.
        online.value = true
        compose.waitUntil(10_000) { compose.onAllNodesWithText("অফলাইনে সেভ", substring = true).fetchSemanticsNodes().isEmpty() }
        waitFor("মাত্রা কী?")
    }

    @Test
    fun heldMicRecordsThroughMediaRecorderAndVoiceNotesPlayThroughMediaPlayer() {
        app.signIn()
        // 2 048 zero bytes sent as audio/mp4 give the thread one voice message before the screen
        // opens. Its duration string "3" is shown later as 3 seconds.
        val audio = ByteArray(2048).toRequestBody("audio/mp4".toMediaType())
        runBlocking { app.api.sendT20AiStudentMessage(voice = MultipartBody.Part.createFormData("voice", "q.m4a", audio), voiceDurationSec = "3".toRequestBody()) }
        val url = runBlocking { app.api.getT20AiChat().body()!!.messages.last { it.voiceUrl != null }.voiceUrl!! }
        // Registers the voice URL with ShadowMediaPlayer, 1 500 ms long with no preparation delay,
        // so playback can prepare and finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1500, 0))
        // Granting RECORD_AUDIO keeps a permission request from blocking the hold-to-record path.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        show("t20_ai")

        // The shadow recorder starts and stops but writes no audio, so the release sends nothing.
        compose.onNodeWithContentDescription("Hold to record voice").performTouchInput { down(center) }
        waitFor("ছেড়ে দিলেই সেন্ড হবে")
        compose.onNodeWithContentDescription("Hold to record voice").performTouchInput { up() }
        waitFor("মাইক বাটন চাপ দিয়ে ধরে রাখুন")
        // Still only the seeded voice message, since the empty recording is not sent.
        assertEquals(1, server.state.ai.messages.count { it.voice != null })

        waitFor("🎙️ ভয়েস • 3 সেকেন্ড")
        compose.onAllNodesWithContentDescription("ভয়েস শুনুন").onLast().performClick()
        // The stop description appears once playback starts.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("ভয়েস থামান").fetchSemanticsNodes().isNotEmpty() }
        // Idling the main looper 2 s, past the 1 500 ms duration, lets the shadow player complete,
        // and the play control returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("ভয়েস থামান").fetchSemanticsNodes().isEmpty() }
    }
}
