package xyz.syrenix.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("এইচএসসি")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("নবম শ্রেণি").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasContentDescription("প্রশ্নব্যাংক")).fetchSemanticsNodes().isNotEmpty() }
        val app = compose.activity.application as SyreNixApp
        runBlocking {
            assertEquals("class-9", app.prefs.current().activeClassSlug)
            assertTrue(app.database.dao().observeOfflineSummary().first().mcqs > 0)
        }
    }
}
