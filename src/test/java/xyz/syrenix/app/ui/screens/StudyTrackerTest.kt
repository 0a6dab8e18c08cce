/*
 * Compose tests for the study tracker route, built from the real database, preferences and API
 * client against a shared StubServer. The tests read the server's tracker state and also change it
 * directly. Before each test the local tables and auth are cleared, and the server's plans and
 * exam records are emptied under a lock on its state. host mounts the route in a NavHost with an
 * empty auth destination so sign-in navigation can be observed, and online is a state the test
 * flips to drive the offline paths. Most tests sign in, create a plan through the API, compose the
 * screen and act on it. They then check the server's task objects, or the offline queue that
 * OfflineSyncStore flushes.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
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
import xyz.syrenix.app.StudyTrackerComposable
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.TrackerCreatePlanRequest
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.stub.StubServer

/** The study tracker route (StudyTrackerComposable) with the real app objects against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class StudyTrackerTest {
    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @get:Rule val rule = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()

    /**
     * The route reads this at composition, so changing it recomposes the screen as online or
     * offline.
     */
    private val online = mutableStateOf(true)
    private lateinit var nav: NavHostController

    @Before fun clean() = runBlocking {
        withContext(Dispatchers.IO) { app.database.clearAllTables() }
        app.prefs.clearAuth()
        // Each test starts without a plan on the stand-in.
        synchronized(server.state) {
            // Tasks and distractions are not cleared, so lookups below use last { … } to reach the
            // newest task.
            server.state.tracker.run { plans.clear(); videoExams.clear(); schoolExams.clear() }
        }
    }

    private fun host() = rule.setContent {
        val navController = rememberNavController().also { nav = it }
        val prefsState by app.prefs.state.collectAsState(UserPrefsState())
        val scope = rememberCoroutineScope()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val aiCtx = remember { mutableStateOf<T20AiVideoContext?>(null) }
        val overlay = remember { mutableStateOf(false) }
        NavHost(navController, "study_tracker") {
            composable("study_tracker") {
                StudyTrackerComposable(
                    app.database.dao(), app, prefsState, online.value, scope, drawerState, navController, aiCtx, overlay,
                )(this, it)
            }
            // This empty destination lets a test assert navigation to sign-in without composing
            // the sign-in screen.
            composable("auth") {}
        }
    }

    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the screen's list to [text], waiting for it to be loaded. */
    private fun scrollTo(text: String) = rule.waitUntil(15_000) {
        // performScrollToNode throws while the target is not yet in the list. runCatching turns
        // each throw into another poll, until the scroll succeeds or 15 seconds pass.
        runCatching { rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun goOffline() {
        // The change is made on idle and followed by waitForIdle, so the screen has recomposed as
        // offline before the next tap.
        rule.runOnIdle { online.value = false }
        rule.waitForIdle()
    }

    /** Taps each option, scrolling the list of questions to it first. */
    private fun pick(vararg options: String) = options.forEach {
        scrollTo(it)
        rule.onNodeWithText(it).performClick()
    }

    /** A plan on physics (subject 1): today's task is chapter 1, whose MCQs are নিউটন and ভর. */
    private fun physicsPlan() = runBlocking {
        // Creates a plan with target date 2099-01-01 for subject 1 only, then returns the newest
        // cycle-day-1 task so tests can read and set its fields on the server.
        app.api.createTrackerPlan(TrackerCreatePlanRequest("পদার্থ", "2099-01-01", subjectIds = listOf(1)))
        server.state.tracker.tasks.last { it.cycleDay == 1 }
    }

    @Test
    fun signedOutStudentIsAskedToSignIn() {
        host()
        waitForText("মাস্টার স্টাডি ট্র্যাকার শুরু করুন")
        rule.onNodeWithText("লগইন / ফ্রি অ্যাকাউন্ট").performClick()
        rule.waitUntil(5_000) { nav.currentDestination?.route == "auth" }
    }

    @Test
    fun planFromTheSetupCardShowsTodaysTaskAndAStepReachesTheServer() {
        val userId = app.signIn().id
        host()
        waitForText("পদার্থবিজ্ঞান")
        rule.onNodeWithText("পদার্থবিজ্ঞান").performClick()
        scrollTo("স্টাডি প্ল্যান শুরু করুন")
        rule.onNodeWithText("🚀 স্টাডি প্ল্যান শুরু করুন").performClick()
        // The stand-in builds one chapter a day from today: today's task is the subject's first chapter.
        scrollTo("সিলেবাস পড়া শেষ")
        rule.onAllNodesWithText("ভৌত রাশি ও পরিমাপ").onFirst().assertExists()
        // plans was emptied in setup, so the last plan is the one this screen created.
        val plan = server.state.tracker.plans.last()
        assertEquals(userId, plan.userId)
        assertEquals(listOf(1), plan.subjectIds)

        // The test expects the first step button to mark the syllabus step.
        rule.onAllNodesWithText("সম্পন্ন")[0].performClick()
        val task = server.state.tracker.tasks.first { it.planId == plan.id && it.cycleDay == 1 }
        // Polls the server's live task object until the request has updated it.
        rule.waitUntil(10_000) { task.syllabus }
    }

    @Test
    fun offlineProgressIsQueuedAndShownAtOnce() {
        app.signIn()
        runBlocking { app.api.createTrackerPlan(TrackerCreatePlanRequest("অফলাইন প্ল্যান", "2099-01-01", subjectIds = listOf(2))) }
        val task = server.state.tracker.tasks.last { it.cycleDay == 1 }
        host()
        scrollTo("উপস্থিতি")
        goOffline()
        // Index 1 is the attendance step. Attendance stays false on the server until the queue is
        // flushed.
        rule.onAllNodesWithText("সম্পন্ন")[1].performClick()
        waitForText("অফলাইনে সেভ হয়েছে")
        // Exactly one pending action is expected, keyed by the task's id.
        val queued = runBlocking { app.database.dao().getAllPendingActions() }.single()
        assertEquals(OfflineSyncStore.ACTION_TRACKER_TASK_PROGRESS, queued.actionType)
        assertEquals(task.id.toString(), queued.endpointKey)
        assertFalse(task.attendance)
        // Applied to the dashboard on screen: one step button fewer.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("সম্পন্ন").fetchSemanticsNodes().size == 2 }

        online.value = true
        // The queue is flushed directly with the stored token. It reports one action sent, after
        // which attendance is set on the server.
        val sent = runBlocking { OfflineSyncStore.flushPendingActions(app.database.dao(), app.api, app.prefs.current().authToken) }
        assertEquals(1, sent)
        assertTrue(task.attendance)
    }

    @Test
    fun distractionSheetSubmitReachesTheServer() {
        val userId = app.signIn().id
        runBlocking { app.api.createTrackerPlan(TrackerCreatePlanRequest("ডিস্ট্রাকশন পরীক্ষা", "2099-01-01", subjectIds = listOf(2))) }
        host()
        waitForText("টুলস")
        rule.onNodeWithText("টুলস").performClick()
        scrollTo("ডিস্ট্রাকশন লগ")
        rule.onNodeWithText("ডিস্ট্রাকশন লগ").performClick()
        rule.onNodeWithText("গেমিং / ইউটিউব").performClick()
        rule.onNodeWithText("📵 ডিস্ট্রাকশন সেভ করুন").performClick()
        // Each distraction is stored as user id, category and minutes. The gaming option is
        // expected to save 30 minutes.
        rule.waitUntil(10_000) { server.state.tracker.distractions.any { it.first == userId && it.second == "gaming" && it.third == 30 } }
    }

    @Test
    fun taskMockIsScoredByTheServer() {
        app.signIn()
        val task = physicsPlan()
        host()
        scrollTo("মক টেস্ট দিন")
        rule.onNodeWithText("📝 মক টেস্ট দিন").performClick()
        // Answering both chapter-1 questions correctly gives 2/2, which the server scores.
        pick("নিউটন", "ভর")
        rule.onNodeWithText("✅ সাবমিট করুন (2/2)").performClick()
        waitForText("🎉 মক টেস্টে পাস!")
        // 100.0% is 2 / 2 × 100 as reported by the server.
        rule.onNodeWithText("স্কোর: 100.0% (2/2)", substring = true).assertExists()
        assertTrue(task.mockPassed)
    }

    @Test
    fun offlineMockIsScoredOnTheDeviceQueuedAndSent() {
        // Syncing class-9 gives the device the questions it needs to build the mock while offline.
        runBlocking { assertTrue(app.syncRepository.syncClass("class-9").isSuccess) }
        app.signIn()
        val task = physicsPlan()
        host()
        scrollTo("মক টেস্ট দিন")
        goOffline()
        rule.onNodeWithText("📝 মক টেস্ট দিন").performClick()
        // Chapter 1's two MCQs, filled up from the rest of the subject.
        pick("নিউটন", "ভর", "m s⁻²", "৬ m s⁻¹")
        // Offline, the button is the on-device evaluation, over 4 questions instead of the 2 shown
        // online.
        rule.onNodeWithText("✅ মূল্যায়ন করুন (4/4)").performClick()
        waitForText("🎉 মক টেস্টে পাস!")
        val queued = runBlocking { app.database.dao().getAllPendingActions() }.single()
        assertEquals(OfflineSyncStore.ACTION_TRACKER_OFFLINE_MOCK to task.id.toString(), queued.actionType to queued.endpointKey)
        // Until the queue is flushed, the server holds no mock score for the task. Flushing then
        // delivers the on-device 100.0.
        assertEquals(null, task.mockScore)
        runBlocking { OfflineSyncStore.flushPendingActions(app.database.dao(), app.api, app.prefs.current().authToken) }
        assertEquals(100.0, task.mockScore)
    }

    @Test
    fun videoChapterExamIsScoredAndReturnsThePrediction() {
        runBlocking { assertTrue(app.syncRepository.syncClass("class-9").isSuccess) }
        val userId = app.signIn().id
        physicsPlan()
        val prefs = runBlocking { app.prefs.current() }
        var closedWith: Double? = null
        rule.setContent {
            // The dialog flow is composed on its own, outside the route, and the first value its
            // close callback passes is captured.
            VideoChapterExamDialogFlow(VideoExamLaunchTarget(1, "ভৌত রাশি – পরিচিতি", 1, 1), app.database.dao(), app.api, prefs, true) { p, _ -> closedWith = p }
        }
        rule.onNodeWithText("🚀 পরীক্ষা শুরু করুন").performClick()
        pick("নিউটন", "ভর", "m s⁻²", "৬ m s⁻¹")
        scrollTo("সাবমিট করুন")
        rule.onNodeWithText("সাবমিট করুন (4/4 উত্তর)").performClick()
        waitForText("চমৎকার! 100.0% সঠিক।")
        rule.onNodeWithText("🎉 পাস করেছেন!").assertExists()
        // The server must hold exactly one video exam record, with the user's id and a score of
        // 100.0.
        assertEquals(Triple(userId, 1, 100.0), server.state.tracker.videoExams.single())
        rule.onNodeWithText("ফেরত যাই").performClick()
        // On close the flow hands back 85.0, not the 100.0 scored.
        assertEquals(85.0, closedWith)
    }

    @Test
    fun ranksListTheStudentsInOrderAndAZoneNarrowsThem() {
        app.signIn("nafisa@syrenix.test", "nafisa123")
        // The second account gets its own plan first. The default student then signs in again and
        // takes the physics plan.
        runBlocking { app.api.createTrackerPlan(TrackerCreatePlanRequest("নাফিসার প্ল্যান", "2099-01-01", subjectIds = listOf(2))) }
        app.signIn()
        // Setting the server task's mockScore to 90.0 is what places the default student at rank
        // #1.
        physicsPlan().mockScore = 90.0
        host()
        // The label contains a zero-width joiner (U+200D), so the text must include it to match.
        waitForText("র\u200d্যাংক")
        rule.onNodeWithText("র\u200d্যাংক").performClick()
        waitForText("#2  নাফিসা রহমান")
        rule.onNodeWithText("#1  সাকিব হাসান").assertExists()
        // The global list holds both too; the green zone keeps only the student at 85%.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("নাফিসা রহমান", substring = true).fetchSemanticsNodes().size == 2 }
        rule.onNode(hasText("GREEN") and hasClickAction()).performClick()
        // The zone's page has no cache, so its list is empty until the response arrives.
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("নাফিসা রহমান", substring = true).fetchSemanticsNodes().size == 1 &&
                rule.onAllNodesWithText("সাকিব হাসান", substring = true).fetchSemanticsNodes().size == 2
        }
    }
}
