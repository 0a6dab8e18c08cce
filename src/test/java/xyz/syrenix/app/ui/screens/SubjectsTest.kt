/*
 * Runs Compose UI tests under Robolectric against a StubServer: the class-9 content is synced into
 * Room before each test, and the class and onboarding prefs are reset after it. showRoutes builds
 * a NavHost from the app's own destination adapters, so a tap moves between the real screens of
 * this area. waitFor polls the semantics tree until a text appears. Each test then checks both
 * what the screens show and what the DAO holds afterwards.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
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
import xyz.syrenix.app.McqBrowseDestination
import xyz.syrenix.app.McqPracticeRoute
import xyz.syrenix.app.NoteReaderRoute
import xyz.syrenix.app.NotesBrowseDestination
import xyz.syrenix.app.SearchRoute
import xyz.syrenix.app.SubjectDetailRoute
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.stub.StubServer

/** Subjects, chapter MCQ practice and notes on the stand-in's class-9 content, synced by the app. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class SubjectsTest {
    /**
     * The server is started once for the whole class and stopped after the last test, so every
     * test shares its state.
     */
    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @get:Rule val compose = createComposeRule()
    /**
     * A getter rather than a stored value, so each access resolves the application of the test
     * that is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()
    private val dao get() = app.database.dao()

    /**
     * A failed sync fails the test here, instead of letting a later waitFor time out with a less
     * useful error.
     */
    @Before
    fun syncClass() = runBlocking { assertTrue(app.syncRepository.syncClass("class-9").isSuccess) }

    // The prefs' DataStore outlives the test application, so the synced class is not left for other tests.
    @After
    fun forgetClass() = runBlocking { app.prefs.setActiveClass("", ""); app.prefs.setOnboardingDone(false); app.prefs.setLastSync(0) }

    /** The NavHost's routes of this area, through their adapters. */
    private fun showRoutes(start: String) = compose.setContent {
        val nav = rememberNavController()
        // Until the DataStore emits, the routes see a default UserPrefsState().
        val prefsState by app.prefs.state.collectAsState(UserPrefsState())
        val scope = rememberCoroutineScope()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        NavHost(nav, start) {
            composable("mcq_browse") { with(McqBrowseDestination(prefsState, dao, nav)) { Content(it) } }
            composable("notes_browse") { with(NotesBrowseDestination(dao, nav)) { Content(it) } }
            // IntType makes the navigation library parse the path segment as an Int before the
            // route adapter reads it.
            composable("subject/{subjectId}", listOf(navArgument("subjectId") { type = NavType.IntType })) {
                // The adapter is invoked with the composable's AnimatedContentScope (this) and its
                // back stack entry (it), as the NavHost does.
                SubjectDetailRoute(dao, nav, scope, drawerState)(this, it)
            }
            composable("search") { SearchRoute(dao, nav)(this, it) }
            composable("mcq/{chapterId}", listOf(navArgument("chapterId") { type = NavType.IntType })) {
                McqPracticeRoute(dao, app, nav)(this, it)
            }
            composable("note/{noteId}", listOf(navArgument("noteId") { type = NavType.IntType })) {
                NoteReaderRoute(dao, app, prefsState, nav)(this, it)
            }
        }
    }

    /**
     * hasText matches the whole text, not a substring, and a match must appear within 5 000 ms or
     * waitUntil throws.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun practiseChapterFromSubjectSavesAttemptsOnly() {
        showRoutes("mcq_browse")
        waitFor("পদার্থবিজ্ঞান")
        compose.onNodeWithText("পদার্থবিজ্ঞান").performClick()
        waitFor("ভৌত রাশি ও পরিমাপ")
        compose.onNodeWithText("গতি").assertExists()
        // Chapters are ordered by name, so "গতি" (MCQs 3 and 4) comes first.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("MCQ অনুশীলন").fetchSemanticsNodes().size == 2 }
        // Index 0 is the first chapter's button in display order, so this opens practice for
        // "গতি".
        compose.onAllNodesWithText("MCQ অনুশীলন")[0].performClick()
        waitFor("ত্বরণের একক কোনটি?")

        compose.onNodeWithText("m s⁻¹").performClick() // wrong: MCQ 3's answer is 1 (m s⁻²)
        compose.onNodeWithText("৬ m s⁻¹").performClick() // right
        // The running tally updates after both answers: one right and one wrong.
        waitFor("সঠিক 1টি • ভুল 1টি")
        // Each answered question shows its explanation, so two answers give two nodes.
        compose.onAllNodesWithText("ব্যাখ্যা").assertCountEquals(2)

        // The attempts are written to Room apart from the UI, so the test polls until both rows
        // for chapter 2 exist before reading them.
        compose.waitUntil(5_000) { runBlocking { dao.observeMcqAttemptsForChapter(2).first().size == 2 } }
        runBlocking {
            // Keyed by question id, so MCQ 3 and MCQ 4 are looked up directly. The selected answer
            // is stored as a String, as "2" here.
            val attempts = dao.observeMcqAttemptsForChapter(2).first().associateBy { it.questionId }
            assertEquals("wrong" to "2", attempts.getValue(3).status to attempts.getValue(3).selectedAnswer)
            assertEquals("correct", attempts.getValue(4).status)
            // The wrong attempt is the mistake that home, the revision deck and the flashcards count.
            assertTrue(dao.getActiveMistakeCards().isEmpty())
        }
    }

    @Test
    fun notesBrowseOpensNoteReaderAndNotesKnowTheirSubject() {
        showRoutes("notes_browse")
        waitFor("ভৌত রাশির শ্রেণিবিভাগ")
        compose.onAllNodesWithText("পদার্থবিজ্ঞান").assertCountEquals(3) // filter chip + two note cards
        // Opening the card must navigate through the note/{noteId} route to the reader.
        compose.onNodeWithText("ভৌত রাশির শ্রেণিবিভাগ").performClick()
        waitFor("মৌলিক রাশি")
        compose.onNodeWithText("দৈর্ঘ্য", substring = true).assertExists()
        compose.onNodeWithText("ভৌত রাশি ও পরিমাপ").assertExists() // the chapter under the title
        // Notes come without a subject; the sync fills it from the chapter, which the subject's notes tab reads.
        assertEquals(listOf(2, 1), runBlocking { dao.observeNotesForSubject(1).first().map { it.id } })
    }

    @Test
    fun searchFindsChaptersQuestionsAndBlogsAndOpensTheQuestionsChapter() {
        showRoutes("search")
        // The search screen has a single node that accepts text input, so hasSetTextAction finds
        // the query field.
        val field = compose.onNode(hasSetTextAction())
        field.performTextReplacement("কৌশল")
        waitFor("এসএসসি প্রস্তুতির ৫টি কৌশল")
        // An empty query must bring back the prompt and drop the earlier result, not keep showing
        // stale matches.
        field.performTextReplacement("")
        waitFor("কী খুঁজতে চান?")
        compose.onNodeWithText("এসএসসি প্রস্তুতির ৫টি কৌশল").assertDoesNotExist()
        field.performTextReplacement("রাশি") // part of two chapter names, a question and a note title
        waitFor("কোনটি মৌলিক রাশি?")
        compose.onNodeWithText("বীজগাণিতিক রাশি").assertExists()
        compose.onNodeWithText("ভৌত রাশির শ্রেণিবিভাগ").assertExists()
        compose.onNodeWithText("মৌলিক রাশি দৈর্ঘ্য, ভর", substring = true).assertExists() // the note's text, not its HTML
        // A question result navigates to its chapter's practice, which the next wait confirms by a
        // question from chapter 1.
        compose.onNodeWithText("কোনটি মৌলিক রাশি?").performClick()
        waitFor("বলের এসআই একক কোনটি?") // chapter 1's practice
    }
}
