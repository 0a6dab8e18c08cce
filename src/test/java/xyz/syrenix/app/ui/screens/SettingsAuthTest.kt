/*
 * Compose tests for the courses, blogs, manage-classes, settings and sign-in routes, mounted in a
 * NavHost that the test builds from the real app objects and a shared StubServer. Before each test
 * the database tables, the active class and the stored auth are cleared, so each test starts
 * signed out with nothing synced. host keeps the NavHostController in nav so tests can navigate on
 * the UI thread, and the manage-classes route counts activations in activated instead of
 * navigating. Checks combine on-screen text with values read back from preferences, the DAO and
 * the server's request log, polled until they settle.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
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
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import xyz.syrenix.app.AuthDestination
import xyz.syrenix.app.BlogDetailDestination
import xyz.syrenix.app.BlogsDestination
import xyz.syrenix.app.CoursesScreenContent
import xyz.syrenix.app.SettingsDestination
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.OfflineSummaryCounts
import xyz.syrenix.app.data.local.SyncedClassEntity
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.stub.StubServer

/** Courses, blogs, manage classes, settings and sign-in, composed through their route adapters. */
@RunWith(AndroidJUnit4::class)
class SettingsAuthTest {
    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = StubServer().start().useAsApiBaseUrl() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @get:Rule val rule = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<SyreNixApp>()
    private lateinit var nav: NavHostController
    /**
     * Incremented by the manage-classes route on each activation. JUnit builds a new instance per
     * test, so the count starts at 0 every time.
     */
    private var activated = 0

    @Before fun clean() = runBlocking {
        // clearAllTables runs on the IO dispatcher because Room refuses to run it on the main
        // thread.
        withContext(Dispatchers.IO) { app.database.clearAllTables() }
        app.prefs.setActiveClass("", "")
        app.prefs.clearAuth()
    }

    /** The routes as MainAppShellScaffoldContent registers them, started at [start]. */
    private fun host(start: String) = rule.setContent {
        // The controller is saved in nav so tests can call navigate from outside composition.
        val navController = rememberNavController().also { nav = it }
        val dao = app.database.dao()
        // UserPrefsState() is the value the screens see until the preferences flow first emits.
        val prefsState by app.prefs.state.collectAsState(UserPrefsState())
        val syncState by app.syncRepository.progress.collectAsState()
        val scope = rememberCoroutineScope()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        NavHost(navController, start) {
            composable("home") {}
            composable("courses") { CoursesScreenContent(dao, scope, drawerState)(this, it) }
            composable("blogs") { BlogsDestination(dao, scope, drawerState, navController)(this, it) }
            composable("blog/{blogId}", arguments = listOf(navArgument("blogId") { type = NavType.IntType })) {
                BlogDetailDestination(dao, navController)(this, it)
            }
            // The adapters' onClassActivated navigates, which the test's effect dispatcher would do
            // off the main thread: the screen counts activations instead.
            composable("manage_classes") {
                ManageClassesScreen(dao, app.prefs, prefsState, app.syncRepository, syncState, true, {}, { activated++ })
            }
            composable("settings") {
                // The summary counts are fixed here. The first, 5, is the MCQ count the settings
                // test expects to read as "5টি".
                with(SettingsDestination(app, prefsState, OfflineSummaryCounts(5, 1, 3, 2, 1, 0), scope, drawerState, navController)) { Content(it) }
            }
            composable("auth") { with(AuthDestination(app, prefsState, true, navController)) { Content(it) } }
        }
    }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Each poll runs the suspend read under runBlocking for up to 15 seconds, until done accepts
     * the result.
     */
    private fun <T> waitFor(read: suspend () -> T, done: (T) -> Boolean) =
        rule.waitUntil(15_000) { done(runBlocking { read() }) }

    @Test
    fun coursesAndBlogsFromTheSyncedClassAndABlogOpens() {
        // The sync result is not asserted here; the text waits below fail if no content arrived.
        runBlocking { app.syncRepository.syncClass("class-9") }
        host("courses")
        waitForText("নবম শ্রেণি ফুল কোর্স")
        rule.onNodeWithText("সব বিষয় এক জায়গায়").assertExists()
        // navigate must be called on the UI thread, hence runOnUiThread.
        rule.runOnUiThread { nav.navigate("blogs") }
        waitForText("এসএসসি প্রস্তুতির ৫টি কৌশল")
        rule.onNodeWithText("এসএসসি প্রস্তুতির ৫টি কৌশল").performClick()
        waitForText("প্রতিদিন একটি অধ্যায় শেষ করো।")
    }

    @Test
    fun manageClassesSwitchesAndDownloadsAClass() {
        val dao = app.database.dao()
        // hsc is seeded with version "old" and zero counts, so the screen offers it an update
        // rather than plain activation.
        runBlocking { dao.upsertSyncedClass(SyncedClassEntity("hsc", "old", 0L, 0, 0, 0)) }
        host("manage_classes")
        waitForText("নবম শ্রেণি")
        // class-9 has no synced copy: it is only activated.
        rule.onNodeWithText("সক্রিয়").performClick()
        // Activation is written to the preferences, so the active slug is read back from there.
        waitFor({ app.prefs.current().activeClassSlug }) { it == "class-9" }
        waitForText("বর্তমান")
        // hsc's copy holds fewer MCQs than the list names: it is downloaded, then activated.
        rule.onNodeWithText("আপডেট").performClick()
        waitFor({ app.prefs.current().activeClassSlug }) { it == "hsc" }
        // Two activations are expected: class-9 first, then hsc after its download.
        rule.waitUntil(5_000) { activated == 2 }
        val synced = runBlocking { dao.getSyncedClass("hsc") }!!
        // After the download, the hsc row must hold MCQs and a content version other than the
        // seeded "old".
        assertTrue(synced.mcqCount > 0 && synced.contentVersion != "old")
    }

    @Test
    fun settingsStoreThemeFontScaleAndDailyGoal() {
        host("settings")
        rule.onNodeWithText("ডার্ক").performClick()
        // Choosing the dark option must store themeMode 2.
        waitFor({ app.prefs.current().themeMode }) { it == 2 }
        // Both sliders are found by their SetProgress action and taken in composition order: font
        // scale first, then daily goal.
        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // SetProgress receives the target value directly. A font scale of 1.2 is later displayed
        // as 120%.
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(1.2f) }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(100f) }
        waitFor({ app.prefs.current() }) { it.dailyGoal == 100 && it.fontScale == 1.2f }
        waitForText("ফন্ট সাইজ: 120%")
        rule.onNodeWithText("• MCQ প্রশ্ন: 5টি", substring = true).assertExists()
    }

    @Test
    fun signInShowsTheServersErrorThenStoresTheUserAndSignsOut() {
        host("home")
        rule.runOnUiThread { nav.navigate("auth") }
        // The two text fields in order: login first, then password.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("student@syrenix.test")
        fields[1].performTextInput("wrong-pass")
        // Requiring a click action keeps other nodes with the same text out of the match. The same
        // node is reused for the second attempt.
        val submit = rule.onNode(hasText("লগইন") and hasClickAction())
        submit.performClick()
        waitForText("ইমেইল/মোবাইল অথবা পাসওয়ার্ড সঠিক নয়।")
        // A rejected sign-in must leave the stored token empty.
        assertEquals("", runBlocking { app.prefs.current().authToken })

        fields[1].performTextReplacement("student123")
        submit.performClick()
        waitFor({ app.prefs.current() }) { it.authToken.isNotBlank() && it.userName == "সাকিব হাসান" }
        // After a successful sign-in, the auth route is expected to return to home.
        rule.waitUntil(10_000) { nav.currentDestination?.route == "home" }

        rule.runOnUiThread { nav.navigate("auth") }
        // Reopening auth while signed in shows the stored user's name instead of the form.
        waitForText("সাকিব হাসান")
        rule.onNodeWithText("প্রোফাইল থেকে সাইন আউট").performClick()
        waitFor({ app.prefs.current().authToken }) { it.isEmpty() }
        // Signing out must also reach the server's logout endpoint, as shown in its request log.
        assertTrue(server.requests.any { it.startsWith("POST auth/logout") })
    }
}
