/*
 * Tests the live_exams and corrections routes on class-9 live exams served by a shared StubServer.
 * Before each test the stored auth is cleared and the class is synced. showRoutes hosts the same
 * adapters the app uses, plus an auth destination whose text confirms redirects, and waits for the
 * class header when starting on live_exams. online and overlay are mutable states owned by the
 * test: online feeds the routes' connectivity flag, and overlay shows whether the exam covers the
 * shell. Results are confirmed through the UI, the DAO's queue and mistake cards, and the API.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import xyz.syrenix.app.CorrectionPostsDestination
import xyz.syrenix.app.LiveExamNavContent
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.stub.StubServer

/** The live_exams and corrections routes on the stand-in's class-9 live exams, synced by the app. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class LiveExamTest {
    companion object {
        private lateinit var server: StubServer

        /**
         * One server for the whole class; useAsApiBaseUrl returns it, so the assignment chains.
         */
        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @get:Rule val compose = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()
    private val dao get() = app.database.dao()
    /**
     * Read inside showRoutes, so setting it to false makes the routes treat the device as offline.
     */
    private val online = mutableStateOf(true)
    private val overlay = mutableStateOf(false) // the shell's fullScreenOverlayActive
    /**
     * Slug of the exam running now; used for the result checks and the queued action's key.
     */
    private val liveNow = "physics-9-live-now"

    // Signed out first: the database and prefs outlive a test, and the sync stores the signed-in
    // user's attempt flags.
    @Before
    fun syncClass() = runBlocking {
        app.prefs.clearAuth()
        assertTrue(app.syncRepository.syncClass("class-9").isSuccess)
    }

    /** The NavHost's live_exams and corrections routes through their adapters. */
    private fun showRoutes(start: String) = compose.setContent {
        val nav = rememberNavController()
        val prefsState by app.prefs.state.collectAsState(UserPrefsState())
        val scope = rememberCoroutineScope()
        NavHost(nav, startDestination = start) {
            composable("live_exams") {
                LiveExamNavContent(dao, app, prefsState, online.value, scope, DrawerState(DrawerValue.Closed), nav, overlay)(this, it)
            }
            composable("corrections") { with(CorrectionPostsDestination(dao, app, online.value, nav)) { Content(it) } }
            composable("auth") { Text("AUTH ROUTE") }
        }
    }.also { if (start == "live_exams") waitFor("নবম শ্রেণি একাডেমিক") }

    /**
     * waitForIdle settles pending recomposition first; the text must then match exactly within 10
     * s.
     */
    private fun waitFor(text: String) {
        compose.waitForIdle()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Waits before clicking, because content loads asynchronously and the node may not exist yet.
     */
    private fun click(text: String) { waitFor(text); compose.onNodeWithText(text).performClick() }

    /**
     * Joins the running exam and waits for its first question to appear.
     */
    private fun startLiveNowExam() {
        click("এখনই অংশ নিন")
        click("পরীক্ষা শুরু করুন")
        waitFor("সময়ের এসআই একক কোনটি?")
    }

    @Test
    fun startAnswerSubmitThenRetakeShowsScore() {
        app.signIn()
        showRoutes("live_exams")
        startLiveNowExam()
        // The exam sets overlay while it covers the shell; submitting clears it.
        assertTrue(overlay.value)
        click("সেকেন্ড")
        click("কেলভিন")
        click("ফাইনাল সাবমিশন করুন")
        waitFor("উত্তর জমা হয়েছে। পরীক্ষা শেষে ফলাফল প্রকাশিত হবে।")
        assertFalse(overlay.value)
        // The server now reports an attempt for this exam.
        assertTrue(runBlocking { app.api.getLiveExamResult(liveNow).body()!!.hasAttempted })

        // The ended weekly exam's retake is scored at once: all three right.
        click("পদার্থবিজ্ঞান")
        click("আর্কাইভ")
        click("রিটেক (Retake)")
        // Clicks the three right answers of the retake in order.
        listOf("m s⁻¹", "৯.৮ m s⁻²", "ভেক্টর রাশি").forEach(::click)
        click("রিটেক সাবমিট ও ফলাফল দেখুন")
        waitFor("3.00 / 3")
        compose.onNodeWithText("PASSED ✓").assertExists()
    }

    @Test
    fun anHtmlExamRadioGroupIsOneAnswerField() {
        val html = """<p>g?</p><input type="radio" name="q1" value="a"> 9.8 <input type="radio" name="q1" value="b"> 10<textarea name="q2"></textarea>"""
        // The two radios share name q1, so they form one field, and the textarea q2 is another;
        // isInput filters out the text blocks.
        assertEquals(listOf("q1", "q2"), parseHtmlFieldBlocks(html).filter { it.isInput }.map { it.id })
    }

    @Test
    fun offlineSubmitIsQueuedAndSentLater() {
        app.signIn("admin@syrenix.test", "admin123")
        showRoutes("live_exams")
        startLiveNowExam()
        // Going offline after the exam has started sends the submission to the pending queue
        // instead of the server.
        online.value = false
        click("সেকেন্ড")
        click("ফাইনাল সাবমিশন করুন")
        waitFor("অফলাইনে উত্তর সংরক্ষিত হয়েছে। ইন্টারনেট এলে জমা হবে।")
        // single() requires exactly one queued action, keyed by the exam's slug; the server has no
        // attempt yet.
        val queued = runBlocking { dao.getAllPendingActions() }.single()
        assertEquals(OfflineSyncStore.ACTION_LIVE_EXAM_SUBMIT to liveNow, queued.actionType to queued.endpointKey)
        assertTrue(runBlocking { !app.api.getLiveExamResult(liveNow).body()!!.hasAttempted })

        val token = runBlocking { app.prefs.current().authToken }
        // One flush sends the one queued submission, after which the server reports the attempt.
        assertEquals(1, runBlocking { OfflineSyncStore.flushPendingActions(dao, app.api, token) })
        assertTrue(runBlocking { app.api.getLiveExamResult(liveNow).body()!!.hasAttempted })
    }

    @Test
    fun archivedResultReviewsAnswersRecordsMistakesAndOpensCorrection() {
        app.signIn("nafisa@syrenix.test", "nafisa123")
        showRoutes("live_exams")
        click("পদার্থবিজ্ঞান")
        click("আর্কাইভ")
        click("ফলাফল (Results)")
        // This account's archived result is 1.75 of 3, shown as failed.
        waitFor("1.75 / 3")
        compose.onNodeWithText("FAILED").assertExists()
        // The wrong answer (question 3) became a mistake card.
        compose.waitUntil(5_000) { runBlocking { dao.getActiveMistakeCards() }.any { it.cardKey == "live_exam_3" } }

        // The first bookmark button saves question 1; the server's favourites must then list only
        // id 1.
        compose.onAllNodesWithContentDescription("বুকমার্ক করুন")[0].performClick()
        compose.waitUntil(5_000) {
            runBlocking { app.api.getLiveExamFavourites("physics-9").body()!!.favourites.map { it.id } } == listOf(1)
        }

        // Opens the correction post, which shows the corrected answer 2.
        click("📢 এই প্রশ্নের উত্তর সংশোধন করা হয়েছে")
        waitFor("✅ সংশোধিত সঠিক উত্তর: 2")
    }

    @Test
    fun subjectRoutineSyllabusMeritListAndExamMeritSheet() {
        app.signIn("nafisa@syrenix.test", "nafisa123")
        showRoutes("live_exams")
        click("পদার্থবিজ্ঞান")
        click("রুটিন")
        waitFor("ভৌত রাশি – লাইভ চলছে")
        // Back returns to the subject page, where the syllabus and merit list are reached next.
        compose.onNodeWithContentDescription("ফিরে যান").performClick()
        click("সিলেবাস")
        waitFor("পদার্থবিজ্ঞান লাইভ পরীক্ষার সিলেবাস")
        compose.onNodeWithContentDescription("ফিরে যান").performClick()
        waitFor("মেধাতালিকা")
        compose.onAllNodesWithText("মেধাতালিকা")[0].performClick() // the subject card's chip, above the exams' buttons
        // The subject merit list places this account first with 1.75.
        waitFor("আপনার অবস্থান: #1 • 1.75")
        compose.onNodeWithContentDescription("ফিরে যান").performClick()
        click("আর্কাইভ")
        click("মেধাতালিকা")
        waitFor("নাফিসা রহমান (আপনি)")
    }

    @Test
    fun signedOutUserIsSentToSignIn() {
        // Signed out by setUp, the user is offered sign-in when joining, and that button navigates
        // to the auth route.
        showRoutes("live_exams")
        click("এখনই অংশ নিন")
        click("সাইন ইন করে অংশ নিন")
        waitFor("AUTH ROUTE")
    }

    @Test
    fun correctionPostsListThenDetail() {
        // Opening a post from the list shows both the corrected answer and the previous one.
        showRoutes("corrections")
        click("গতি – সাপ্তাহিক লাইভ পরীক্ষা")
        waitFor("✅ সংশোধিত সঠিক উত্তর: 2")
        compose.onNodeWithText("আগের উত্তর: 1").assertExists()
    }
}
