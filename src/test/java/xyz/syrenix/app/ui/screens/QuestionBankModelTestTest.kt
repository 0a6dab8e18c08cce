/*
 * Compose tests for question banks, model tests and the offline self test. The screens are
 * composed through the same route adapters the app's NavHost uses, with content the app's sync
 * repository pulls from a shared StubServer. Before each test class-9 is synced, which makes it
 * the active class. Afterwards the active class, the onboarding flag and the last-sync time are
 * reset, because preferences persist across tests in the process. Tests act by tapping text, then
 * check both the screen and the rows the screens write through the DAO, such as mistake cards and
 * attempts. The 1600dp-tall screen qualifier leaves more of each list on screen.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import xyz.syrenix.app.MainAppShellModelTestExamRoute
import xyz.syrenix.app.MainAppShellModelTestListRoute
import xyz.syrenix.app.MainAppShellQuestionBankRoute
import xyz.syrenix.app.QuestionBankRoute
import xyz.syrenix.app.SelfTestNavContent
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.ModelTestEntity
import xyz.syrenix.app.data.local.ModelTestQuestionEntity
import xyz.syrenix.stub.StubServer

/** Question banks, model tests and the self test on the stand-in's content, synced by the app. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class QuestionBankModelTestTest {
    companion object {
        private lateinit var server: StubServer

        /**
         * useAsApiBaseUrl returns the server, so starting it, redirecting the app and storing it
         * fit in one expression.
         */
        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @get:Rule val compose = createComposeRule()
    /**
     * These getters re-read the application and its DAO on every use rather than capturing them
     * when the test instance is built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()
    private val dao get() = app.database.dao()

    @Before
    fun syncClass() = runBlocking { assertTrue(app.syncRepository.syncClass("class-9").isSuccess) }

    // The preferences outlive the test (one DataStore per process): give later tests fresh ones.
    @After
    fun resetPrefs() = runBlocking {
        app.prefs.setActiveClass("", "")
        app.prefs.setOnboardingDone(false)
        app.prefs.setLastSync(0L)
    }

    /** The five routes as the NavHost holds them, through their adapters. */
    private fun showRoutes(start: String) = compose.setContent {
        // Each route lambda invokes the adapter's result with the AnimatedContentScope and the
        // back stack entry that NavHost's composable block supplies.
        val nav = rememberNavController()
        val scope = rememberCoroutineScope()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        NavHost(nav, start) {
            composable("question_banks") { QuestionBankRoute(dao, scope, drawerState, nav)(this, it) }
            // qbId is declared as IntType so the adapter reads the bank id from the back stack
            // entry as an Int. mtId below works the same way.
            composable("qb/{qbId}", listOf(navArgument("qbId") { type = NavType.IntType })) {
                MainAppShellQuestionBankRoute(dao, nav)(this, it)
            }
            composable("model_tests") { MainAppShellModelTestListRoute(dao, scope, drawerState, nav)(this, it) }
            composable("mt/{mtId}", listOf(navArgument("mtId") { type = NavType.IntType })) {
                MainAppShellModelTestExamRoute(dao, nav)(this, it)
            }
            composable("self_test") { SelfTestNavContent(dao, app, scope, drawerState)(this, it) }
        }
    }

    /**
     * Uses an exact text match with a 5-second limit, so a longer label that merely contains the
     * text does not satisfy it.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun banksOfTheActiveClassOpenAndAWrongPickShowsTheAnswerAndBecomesACard() {
        // HSC's bank is synced too, in the background so class-9 stays the active class.
        runBlocking {
            assertTrue(app.syncRepository.syncClass("hsc", isBackground = true).isSuccess)
            // Bank 2 being present in the DAO proves hsc synced, so its absence from the list
            // below comes from the active-class filter and not from missing data.
            assertEquals("রাজশাহী বোর্ড ২০২৪", dao.getQuestionBank(2)?.name)
        }
        showRoutes("question_banks")
        waitFor("ঢাকা বোর্ড ২০২৪")
        compose.onNodeWithText("রাজশাহী বোর্ড ২০২৪").assertDoesNotExist()
        compose.onNodeWithText("ঢাকা বোর্ড ২০২৪").performClick()
        waitFor("চাপের একক কোনটি?")
        compose.onNodeWithText("১ কিলোগ্রাম = কত গ্রাম?").assertExists()
        compose.onNodeWithText("জুল").performClick() // wrong: the answer is 1 (প্যাসকেল)
        waitFor("১ Pa = ১ N m⁻²")
        // The mistake card is written asynchronously after the wrong pick, so the DAO is polled
        // before the single qb_1 card is read.
        compose.waitUntil(5_000) { runBlocking { dao.getActiveMistakeCards().any { it.cardKey == "qb_1" } } }
        val card = runBlocking { dao.getActiveMistakeCards().single { it.cardKey == "qb_1" } }
        // The card stores the picked option as "2" and the correct one as "1", matching option
        // positions, and it names the bank as its source.
        assertEquals(listOf("2", "1", "ঢাকা বোর্ড ২০২৪"), listOf(card.lastWrongAnswer, card.correctAnswer, card.sourceLabel))
    }

    @Test
    fun modelTestSharesItsMarksAmongQuestionsAndAWrongAnswerCostsNothing() {
        runBlocking {
            // Inserts model test 50, whose 6 is the total that the result later shows. With three
            // questions, each is worth 6 / 3 = 2 marks.
            dao.upsertModelTests(listOf(ModelTestEntity(50, "নমুনা মডেল টেস্ট", "mt-50", null, 6, 30, 1)))
            dao.upsertModelTestQuestions((1..3).map {
                // Question 500+it has answer "$it". So ক1 is right for question 1, while ক2 is
                // wrong for question 2, whose answer is 2, i.e. খ2.
                ModelTestQuestionEntity(500 + it, "প্রশ্ন-$it?", "ক$it", "খ$it", "গ$it", "ঘ$it", "$it", "ব্যাখ্যা-$it", 50, it)
            })
        }
        showRoutes("model_tests")
        waitFor("নমুনা মডেল টেস্ট")
        // The class-9 model test from the sync is listed alongside the inserted one.
        compose.onNodeWithText("পদার্থবিজ্ঞান মডেল টেস্ট ১").assertExists()
        compose.onNodeWithText("রসায়ন মডেল টেস্ট ১").assertDoesNotExist() // HSC's
        compose.onNodeWithText("নমুনা মডেল টেস্ট").performClick()
        waitFor("প্রশ্ন-1?")
        compose.onNodeWithText("ক1").performClick() // right
        compose.onNodeWithText("ক2").performClick() // wrong (answer 2), question 3 skipped
        compose.onNodeWithText("পরীক্ষা সাবমিট করুন (2/3)").performClick()
        // 2 of 6: the right answer earns 2 marks, the wrong one earns 0 with nothing deducted, and
        // the skipped one earns 0.
        waitFor("প্রাপ্ত নম্বর: 2 / 6")
        compose.onNodeWithText("ভুল: 1").assertExists()
        compose.onNodeWithText("উত্তর দেননি: 1").assertExists()
        compose.waitUntil(5_000) { runBlocking { dao.getActiveMistakeCards().any { it.cardKey == "mt_502" } } }
        // Only question 502, the wrong answer, becomes a mistake card. The skipped question 503
        // does not.
        assertEquals(listOf("mt_502"), runBlocking { dao.getActiveMistakeCards().map { it.cardKey }.filter { it.startsWith("mt_") } })
    }

    @Test
    fun selfTestDrawsTheChosenCountFromTheChosenChaptersAndEmptySubmitStoresNothing() {
        runBlocking {
            // Ten extra questions, all with answer "1". The second chapter selection relies on
            // them so that its pool exceeds the count of 10 drawn.
            dao.upsertMcqs((1..10).map { McqQuestionEntity(900 + it, "অতিরিক্ত $it", "a", "b", "c", "d", "1", null, 2, null) })
        }
        showRoutes("model_tests")
        waitFor("অফলাইন সেল্ফ টেস্ট")
        compose.onNodeWithText("অফলাইন সেল্ফ টেস্ট").performClick()
        waitFor("ভৌত রাশি ও পরিমাপ")
        compose.onNodeWithText("ভৌত রাশি ও পরিমাপ").performClick()
        compose.onNodeWithText("পরীক্ষা শুরু").performClick()
        waitFor("2টি প্রশ্ন") // chapter 1 holds two of the class's questions
        compose.onNodeWithText("বলের এসআই একক কোনটি?").assertExists()
        // A question from another chapter must not be drawn.
        compose.onNodeWithText("ত্বরণের একক কোনটি?").assertDoesNotExist()
        compose.onNodeWithText("জুল").performClick() // wrong: the SI unit of force is নিউটন
        compose.onNodeWithText("পরীক্ষা সাবমিট করুন (1/2)").performClick()
        waitFor("ফলাফল: 0 / 2")
        // The wrong pick is stored as a LITE_MCQ attempt on question 1 with status "wrong". It is
        // written asynchronously, hence the poll.
        compose.waitUntil(5_000) { runBlocking { dao.getAttempt("LITE_MCQ", 1)?.status == "wrong" } }

        compose.onNodeWithText("নতুন টেস্ট").performClick()
        compose.onNodeWithText("ভৌত রাশি ও পরিমাপ").performClick() // off
        compose.onNodeWithText("গতি").performClick() // on: 12 questions, count 10
        compose.onNodeWithText("পরীক্ষা শুরু").performClick()
        waitFor("10টি প্রশ্ন")
        // The submit button sits below the ten questions, so the scrollable container is scrolled
        // to it before the click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("পরীক্ষা সাবমিট করুন (0/10)"))
        compose.onNodeWithText("পরীক্ষা সাবমিট করুন (0/10)").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("ফলাফল: 0 / 10"))
        compose.onNodeWithText("উত্তর দেননি: 10").assertExists()
        // Submitting with nothing answered shows 10 unanswered and stores no attempt for chapter
        // 2.
        assertTrue(runBlocking { dao.observeMcqAttemptsForChapter(2).first().isEmpty() })
    }
}
