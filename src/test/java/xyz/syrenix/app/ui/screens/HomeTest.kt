/*
 * Tests the home route through MainAppShellHomeRoute inside SyreNixTheme. host() passes it the
 * arguments the shell does: prefs and sync progress collected as state, a coroutine scope, a
 * drawer, the nav controller and two mutable states. Before each test the tables are cleared, the
 * active class is emptied and the theme mode is set to 0. A model_tests destination exists only so
 * that navigation to it can be observed through nav. Tests cover the hero card, videos, top
 * scorers by period, the study-log streak and daily goal, and the theme toggle kept in prefs.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import xyz.syrenix.app.MainAppShellHomeRoute
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.StudyLogEntity
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.theme.SyreNixTheme
import xyz.syrenix.stub.StubServer

/** The home route through its adapter, on the synced class and the stand-in. */
@RunWith(AndroidJUnit4::class)
class HomeTest {
    companion object {
        private lateinit var server: StubServer

        /**
         * One server for the whole class; useAsApiBaseUrl returns it, so the assignment chains.
         */
        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @get:Rule val rule = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()
    /**
     * Captured inside host(), so tests can read the current destination.
     */
    private lateinit var nav: NavHostController

    @Before fun clean() = runBlocking {
        withContext(Dispatchers.IO) { app.database.clearAllTables() }
        app.prefs.setActiveClass("", "")
        app.prefs.setThemeMode(0)
    }

    /** The home route as MainAppShellScaffoldContent registers it, inside the app's theme. */
    private fun host() = rule.setContent {
        val navController = rememberNavController().also { nav = it }
        // Uses a default UserPrefsState until the prefs flow emits.
        val prefsState by app.prefs.state.collectAsState(UserPrefsState())
        val syncState by app.syncRepository.progress.collectAsState()
        val scope = rememberCoroutineScope()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val pendingAiVideoCtx = remember { mutableStateOf<T20AiVideoContext?>(null) }
        val overlay = remember { mutableStateOf(false) }
        SyreNixTheme(prefsState.themeMode, prefsState.fontScale) {
            NavHost(navController, "home") {
                composable("home") {
                    MainAppShellHomeRoute(
                        prefsState, app.database.dao(), app, syncState, true, scope, drawerState, navController,
                        pendingAiVideoCtx, overlay,
                    )(this, it)
                }
                // An empty target: the test only checks that navigation reached it.
                composable("model_tests") {}
            }
        }
    }

    /**
     * With present = false, it waits up to 10 s for the text to disappear.
     */
    private fun waitForText(text: String, present: Boolean = true) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Scrolls the one vertically scrollable container to an item key, so that off-screen lazy
     * items are composed before their text is awaited.
     */
    private fun scrollTo(key: String) =
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToKey(key)

    @Test
    fun homeShowsTheSyncedClassItsVideosAndTopScorersByPeriodAndTilesNavigate() {
        runBlocking {
            // The Result is not checked here; the waits below fail if the sync did not load the
            // class.
            app.syncRepository.syncClass("class-9")
            // MCQ 3 answered with "2" is wrong, which gives exactly one mistake.
            recordChapterMcqAnswers(app.syncRepository, app.database.dao().getMcqsByIds(listOf(3)), mapOf(3 to "2"))
        }
        host()
        waitForText(runBlocking { app.prefs.current().activeClassName })
        // One wrong chapter answer is one mistake on the hero card; only that tile opens something.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("ভুল") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("স্ট্রিক")).assertIsNotEnabled()
        scrollTo("featured_videos_bottom")
        waitForText("ভৌত রাশি – পরিচিতি")
        // The seeded live-exam attempts were scored today: the daily board names their student.
        scrollTo("top_scorers_podium")
        waitForText("নাফিসা রহমান")
        // On the last-month board the student is absent, and the request is logged; switching back
        // to Week shows her again.
        rule.onNodeWithText("Last").performClick()
        waitForText("নাফিসা রহমান", present = false)
        assertTrue(server.requests.contains("GET top-scorers/last_month"))
        rule.onNodeWithText("Week").performClick()
        waitForText("নাফিসা রহমান")

        scrollTo("study_hub")
        // The tile must navigate the captured controller to model_tests.
        rule.onNodeWithText("Model Test").performClick()
        rule.waitUntil(10_000) { nav.currentDestination?.route == "model_tests" }
    }

    @Test
    fun streakCountsBackFromYesterdayUntilAGapAndTodaysSolvesJoinIt() {
        // day(n) is the ISO date n days before today.
        val day = { back: Int -> LocalDate.now().minusDays(back.toLong()).toString() }
        val dao = app.database.dao()
        // Logs fall 1, 2 and 4 days back: the streak counts yesterday and the day before, then
        // stops at the gap 3 days back, giving 2. Nothing is logged today, so the goal shows 0/30.
        runBlocking { listOf(1 to 5, 2 to 3, 4 to 9).forEach { (back, n) -> dao.upsertStudyLog(StudyLogEntity(day(back), n, n)) } }
        host()
        waitForText("🔥 2 দিন")
        rule.onNodeWithText("0/30").assertExists()
        // A log for today with 4 solves joins the streak, making it 3 days and the goal 4/30.
        runBlocking { dao.upsertStudyLog(StudyLogEntity(day(0), 4, 4)) }
        waitForText("🔥 3 দিন")
        rule.onNodeWithText("4/30").assertExists()
    }

    @Test
    fun dayNightToggleFlipsTheTheme() {
        host()
        // Dark mode stores themeMode 2, and the button then turns into Light mode, which stores 1.
        rule.onNodeWithContentDescription("Dark mode").performClick()
        rule.waitUntil(10_000) { runBlocking { app.prefs.current().themeMode } == 2 }
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Light mode").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Light mode").performClick()
        rule.waitUntil(10_000) { runBlocking { app.prefs.current().themeMode } == 1 }
    }
}
