/*
 * Checks the flashcard, revision deck, revision status and performance screens on class-9 content
 * synced from a shared StubServer. Before each test the tables are cleared and the class is synced
 * again; after each test the active class, onboarding and last-sync prefs are reset. showRoutes
 * hosts the same route adapters the app registers, starting at the given route. practise records
 * answers the way chapter MCQ practice does, so a test can prepare attempts without driving that
 * screen. Assertions combine visible text with DAO reads of the recorded attempts.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import xyz.syrenix.app.FlashcardByChapterComposable
import xyz.syrenix.app.FlashcardComposable
import xyz.syrenix.app.PerformanceAnalysisRoute
import xyz.syrenix.app.RevisionDeckRoute
import xyz.syrenix.app.RevisionStatusDestination
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.stub.StubServer

/** Flashcards, the revision deck, status lists and performance on class-9 content synced from the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class FlashcardsRevisionTest {
    companion object {
        private lateinit var server: StubServer

        /**
         * useAsApiBaseUrl returns the server, so the start, the base URL setup and the assignment
         * chain in one line.
         */
        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @get:Rule val compose = createComposeRule()
    /**
     * A getter, so the application context is looked up on each access rather than stored when the
     * instance is built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()
    private val dao get() = app.database.dao()

    // Attempts, mistake cards and study logs of one test are not left for the next.
    @Before
    fun syncClass() = runBlocking {
        // clearAllTables runs on the IO dispatcher because Room rejects it on the main thread.
        withContext(Dispatchers.IO) { app.database.clearAllTables() }
        // A failed sync stops the test here, before any UI step that depends on the synced
        // content.
        assertTrue(app.syncRepository.syncClass("class-9").isSuccess)
    }

    /**
     * Leaves no active class, with onboarding not done and no last sync, so the next test starts
     * from an unsynced state.
     */
    @After
    fun forgetClass() = runBlocking { app.prefs.setActiveClass("", ""); app.prefs.setOnboardingDone(false); app.prefs.setLastSync(0) }

    /**
     * Each destination calls its adapter with the NavGraph scope and back stack entry, as the
     * app's NavHost does. chapterId and status are typed route arguments.
     */
    private fun showRoutes(start: String) = compose.setContent {
        val nav = rememberNavController()
        val scope = rememberCoroutineScope()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        NavHost(nav, start) {
            composable("flashcards") { FlashcardComposable(dao, app, nav)(this, it) }
            composable("flashcards/{chapterId}", listOf(navArgument("chapterId") { type = NavType.IntType })) {
                FlashcardByChapterComposable(dao, app, nav)(this, it)
            }
            composable("revision") { RevisionDeckRoute(dao, app, scope, drawerState)(this, it) }
            composable("revision_status/{status}", listOf(navArgument("status") { type = NavType.StringType })) {
                with(RevisionStatusDestination(dao, nav)) { Content(it) }
            }
            composable("performance") { PerformanceAnalysisRoute(dao, nav)(this, it) }
        }
    }

    /**
     * Uses a substring match because these labels embed counters; it waits up to 5 s.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Answers as chapter MCQ practice saves them: attempts only. */
    private fun practise(answers: Map<Int, String>) = runBlocking {
        // The map's keys select which MCQs are loaded; they are sorted by id before recording, and
        // only attempts are written.
        recordChapterMcqAnswers(app.syncRepository, dao.getMcqsByIds(answers.keys.toList()).sortedBy { it.id }, answers)
    }

    @Test
    fun chapterDeckSwipeKnownRecordsCorrectAttempt() {
        // MCQs come without a subject; the sync gives them their chapter's, which a whole-subject deck reads.
        assertEquals(listOf(1, 2), runBlocking { dao.getChapterIdsForSubject(1).sorted() })
        // The chapter 2 deck holds two cards, MCQs 3 and 4.
        showRoutes("flashcards/2")
        compose.onNodeWithText("ফ্ল্যাশকার্ড স্টার্ট করুন").performClick()
        waitFor("ফ্ল্যাশকার্ড • 1 / 2")
        // A right swipe across the centre, 400 px long, marks the first card as known and moves
        // the deck to card 2.
        compose.onRoot().performTouchInput { swipeRight(startX = centerX - 150f, endX = centerX + 250f) }
        waitFor("ফ্ল্যাশকার্ড • 2 / 2")
        // Marking the second card wrong leaves one mastered card and one left for review.
        compose.onNodeWithText("ভুল (আবার)").performClick()
        waitFor("মাস্টার্ড: 1 • রিভিউ বাকি: 1")
        // Which MCQ came first is not fixed, so exactly one of 3 and 4 must end up with a correct
        // attempt.
        compose.waitUntil(5_000) { runBlocking { listOf(3, 4).count { dao.getAttempt("LITE_MCQ", it)?.status == "correct" } == 1 } }
    }

    @Test
    fun knownMistakeLeavesTheDeck() {
        practise(mapOf(3 to "2")) // wrong: the answer is 1
        showRoutes("flashcards")
        // Opens the saved-mistakes deck, whose count must be 1: the single wrong answer to MCQ 3.
        compose.onNodeWithText("🚨 জমা ভুল সমূহ").performClick()
        waitFor("জমানো সব ভুল প্রশ্ন (1)")
        compose.onNodeWithText("ফ্ল্যাশকার্ড স্টার্ট করুন").performClick()
        waitFor("ফ্ল্যাশকার্ড • 1 / 1")
        compose.onNodeWithText("ভুল MCQ • গতি").assertExists()
        // Marking the card known turns attempt 3 correct; a new session then finds the mistakes
        // deck empty.
        compose.onNodeWithText("সঠিক (জানি)").performClick()
        compose.waitUntil(5_000) { runBlocking { dao.getAttempt("LITE_MCQ", 3)?.status == "correct" } }
        compose.onNodeWithText("নতুন সেশন শুরু করুন").performClick()
        compose.onNodeWithText("ফ্ল্যাশকার্ড স্টার্ট করুন").performClick()
        waitFor("এখনো কোনো ভুল প্রশ্ন জমা হয়নি!")
    }

    @Test
    fun performanceAccuracyLeadsToTheWrongList() {
        practise(mapOf(1 to "2", 2 to "1", 3 to "1", 4 to "4")) // only MCQ 2 wrong
        // Recorded outside chapter practice, and the overall figure stays 3 of 4 = 75%, so this
        // attempt is not counted in it.
        runBlocking { app.syncRepository.recordMcqAttempt(5, 3, null, false) }
        showRoutes("performance")
        // Three of the four practised answers are right: 3 / 4 = 75%.
        waitFor("সার্বিক নির্ভুলতা: 75%")
        compose.onNodeWithText("50% (1/2)").assertExists() // ভৌত রাশি ও পরিমাপ
        compose.onNodeWithText("100% (2/2)").assertExists() // গতি
        compose.onNodeWithText("75% (3/4)").assertExists() // পদার্থবিজ্ঞান
        compose.onNodeWithText("স্টাডি লগ (1 দিন): 4টি সমাধান, নির্ভুলতা 75%").assertExists()
        compose.onNodeWithText("ফ্ল্যাশকার্ডে ভুলগুলো রিভিশন দিন (1)").assertExists() // the wrong answer is an attempt, no card
        // Tapping the wrong count opens the wrong-answer list, which must show MCQ 2 exactly once
        // and none of the correctly answered ones.
        compose.onNodeWithText("ভুল 1").performClick()
        waitFor("ভুল উত্তর রিভিশন")
        waitFor("কোনটি মৌলিক রাশি?")
        compose.onAllNodesWithText("কোনটি মৌলিক রাশি?").assertCountEquals(1)
        compose.onAllNodesWithText("বলের এসআই একক কোনটি?").assertCountEquals(0)
    }

    @Test
    fun revisionDeckAnswerMovesQuestionToCorrectTab() {
        // MCQ 3 answered with 2 is wrong, so it appears in the revision deck.
        practise(mapOf(3 to "2"))
        showRoutes("revision")
        waitFor("ত্বরণের একক কোনটি?")
        // Choosing option 1, the right answer, moves the question to the correct tab: correct
        // becomes 1 and wrong becomes 0.
        compose.onNodeWithText("1) m s⁻²").performClick()
        waitFor("সঠিক উত্তর (1)")
        compose.onNodeWithText("ভুল উত্তর (0)").assertExists()
    }
}
