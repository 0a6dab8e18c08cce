/*
 * Runs MainActivity under Robolectric against a StubServer that the companion starts once for the
 * whole class and sets as the API base URL. The first test drives a fresh install through choosing
 * a class and reads the result back from SyreNixApp's prefs and database. The second opens
 * MainActivity with auth deep links and checks that the token in prefs is stored once, is not
 * replaced by a later link, and does not come back when the activity is recreated after clearAuth.
 */
package xyz.syrenix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.syrenix.stub.StubServer

/** The program as Android starts it: the manifest's SyreNixApp and MainActivity, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        private lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer().start()
            server.useAsApiBaseUrl()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun freshInstallPicksAClassDownloadsItAndOpensTheShell() {
        // Waits up to 15 s for a node with the text "এইচএসসি", because the tap on the next line
        // fails if the class list has not loaded yet.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("এইচএসসি")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("নবম শ্রেণি").performClick()
        // The content description "প্রশ্নব্যাংক" is taken as the sign that the shell is showing;
        // the 30 s allows for the class download to finish.
        compose.waitUntil(30_000) { compose.onAllNodes(hasContentDescription("প্রশ্নব্যাংক")).fetchSemanticsNodes().isNotEmpty() }
        val app = compose.activity.application as SyreNixApp
        runBlocking {
            // The tap must have stored slug "class-9", and the offline summary must count at least
            // one saved MCQ.
            assertEquals("class-9", app.prefs.current().activeClassSlug)
            assertTrue(app.database.dao().observeOfflineSummary().first().mcqs > 0)
        }
    }

    @Test
    fun anAuthLinkSignsInOnceAndARecreatedActivityAfterLogoutStaysSignedOut() {
        val app = compose.activity.application as SyreNixApp
        // setClass makes the VIEW intent explicit so it reaches MainActivity; the token and name
        // travel as query parameters.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("syrenix://auth?token=link-token&name=Rafi")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use { scenario ->
            compose.waitUntil(5_000) { runBlocking { app.prefs.current().authToken } == "link-token" }
            // Another link while signed in leaves the account in place.
            ActivityScenario.launch<MainActivity>(Intent(link).setData(Uri.parse("syrenix://auth?token=other-token"))).use {
                // Nothing is expected to change here, so waitUntil has no condition to poll; a
                // fixed sleep plus idle gives the second link time to be handled.
                Thread.sleep(500)
                compose.waitForIdle()
            }
            assertEquals("link-token", runBlocking { app.prefs.current().authToken })
            runBlocking { app.prefs.clearAuth() }
            // recreate runs the activity again with the same link intent; the empty token
            // afterwards shows the link is not applied a second time.
            scenario.recreate()
            Thread.sleep(500)
            compose.waitForIdle()
            assertEquals("", runBlocking { app.prefs.current().authToken })
        }
    }
}
