/*
 * Tests the focus shield. It covers usage statistics turned into study and distraction minutes and
 * reported to the server, a timed shield that only the plan's parent PIN can stop, and the prompt
 * shown when usage access is missing. Usage access, overlay permission and usage records are all
 * faked through Robolectric shadows. FocusShieldStore is process-wide, so each test resets it to a
 * default FocusShieldConfig after signing in, then reads FocusShieldStore.config to see what the
 * UI changed. Server effects are read from the StubServer state or through app.api.
 */
package xyz.syrenix.app.ui.screens

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.os.Process
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import xyz.syrenix.app.FocusShieldRoute
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.TrackerCreatePlanRequest
import xyz.syrenix.app.focus.FocusShieldConfig
import xyz.syrenix.app.focus.FocusShieldStore
import xyz.syrenix.stub.StubServer

@RunWith(RobolectricTestRunner::class)
class FocusShieldTest {
    companion object {
        /**
         * One server for the whole class, started before and stopped after all tests.
         */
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
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<SyreNixApp>()
    /**
     * The prefs snapshot taken after sign-in, passed to the screens as their user state.
     */
    private lateinit var signedIn: UserPrefsState

    @Before
    fun signIn() = runBlocking {
        app.signIn()
        signedIn = app.prefs.current()
        // The store is a process-wide object; each test starts from the defaults.
        FocusShieldStore.update(app) { FocusShieldConfig() }
        // Overlay permission is reported as granted, so only usage access varies between tests.
        ShadowSettings.setCanDrawOverlays(true)
    }

    /**
     * Grants usage access by default; MODE_IGNORED simulates a denial for this uid and package.
     */
    private fun grantUsage(mode: Int = AppOpsManager.MODE_ALLOWED) =
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    /**
     * Adds one daily record whose foreground time is the minutes in ms (30 becomes 1,800,000),
     * stamped over the last minute so that it falls within today.
     */
    private fun addUsage(pkg: String, minutes: Long) {
        val now = System.currentTimeMillis()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now)
                .setTotalTimeInForeground(minutes * 60_000).build(),
        )
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun usageStatsShowAsStudyAndDistractionMinutesAndTheDayReachesTheServer() = runBlocking {
        grantUsage()
        // The app's own package counts as study time; the other two count as distraction time, 45
        // + 20 = 65 minutes.
        addUsage("xyz.syrenix.app", 30)
        addUsage("com.facebook.katana", 45)
        addUsage("com.google.android.youtube", 20)
        // Through the NavHost's adapter for the route.
        compose.setContent {
            val scope = rememberCoroutineScope()
            val drawerState = rememberDrawerState(DrawerValue.Closed)
            NavHost(rememberNavController(), "focus_shield") {
                // The route adapter is called with the NavGraph scope and back stack entry, as the
                // app's NavHost does.
                composable("focus_shield") { FocusShieldRoute(app, signedIn, true, scope, drawerState)(this, it) }
            }
        }

        // 30 study minutes against 65 distraction minutes: score 31.
        compose.onNodeWithText("ফোকাস স্কোর: 31%").assertExists()
        compose.onNodeWithText("⚠️ ডিস্ট্র্যাকশন বেশি").assertExists()
        // The 65 distraction minutes appear split into hours and minutes; Facebook's 45 minutes
        // are listed separately.
        compose.onNodeWithText("1 ঘণ্টা 5 মি.").assertExists()
        compose.onNodeWithText("📘 Facebook").assertExists()
        compose.onNodeWithText("45 মি.").assertExists()

        // Scrolled into view first, since the button may lie below the visible area.
        compose.onNodeWithText("☁️ সার্ভারে রিপোর্ট সিঙ্ক করুন").performScrollTo().performClick()
        waitForText("✅ আজকের রিপোর্ট সার্ভারে সিঙ্ক হয়েছে")
        // single() requires exactly one stored usage report, dated with the store's key for today.
        val sent = server.state.tracker.usage.values.single()
        assertEquals(FocusShieldStore.todayKey(), sent.usageDate)
        assertEquals(45, sent.apps.single { it.appPackage == "com.facebook.katana" }.minutesUsed)
        // The server's summary matches the local figures: 30 app minutes and 65 distraction
        // minutes.
        val summary = app.api.getAppUsageSummary().body()!!
        assertEquals(30, summary.todaySyrenixMinutes)
        assertEquals(65, summary.todayDistractionMinutes)
    }

    @Test
    fun shieldRunsForTheChosenDurationAndOnlyThePlansParentPinStopsIt() {
        grantUsage()
        runBlocking {
            // A plan with a parent PIN is created on the server first; the screen is expected to
            // load the PIN into the store, which the wait below checks.
            app.api.createTrackerPlan(TrackerCreatePlanRequest("SSC", "2099-01-01", parentPin = "2468", subjectIds = listOf(1)))
        }
        compose.setContent { FocusShieldScreen(app.api, signedIn, true) {} }
        compose.waitUntil(10_000) { FocusShieldStore.config.value.parentPin == "2468" }

        // With 15 minutes chosen, shieldUntilMs must lie 14 to 15 minutes ahead, which allows for
        // time passing after the click.
        compose.onNodeWithText("15 মিনিট").performClick()
        compose.onNodeWithText("🛡️ ফোকাস শিল্ড চালু করুন").performClick()
        val cfg = FocusShieldStore.config.value
        assertTrue(cfg.isShieldOn && cfg.pinLockEnabled)
        assertTrue(cfg.shieldUntilMs - System.currentTimeMillis() in 14 * 60_000L..15 * 60_000L)
        waitForText("বাকি সময়: 15 মি.")

        compose.onNodeWithText("🔐 প্যারেন্ট পিন দিয়ে বন্ধ করুন").performClick()
        // A wrong PIN shows an error and leaves the shield on.
        compose.onNodeWithText("পিন").performTextInput("1111")
        compose.onNodeWithText("আনলক").performClick()
        waitForText("ভুল পিন")
        assertTrue(FocusShieldStore.config.value.isShieldOn)

        // Replaces the wrong PIN instead of appending to it.
        compose.onNodeWithText("পিন").performTextReplacement("2468")
        compose.onNodeWithText("আনলক").performClick()
        // The shield turns off only once the plan's PIN is entered.
        compose.waitUntil(5_000) { !FocusShieldStore.config.value.isShieldOn }
        waitForText("🛡️ ফোকাস শিল্ড বন্ধ আছে")
    }

    @Test
    fun withoutUsageAccessThePromptShowsAndTheShieldStaysOff() {
        // With access denied, the prompt is shown, and the start button opens the usage-access
        // prompt instead of turning the shield on.
        grantUsage(AppOpsManager.MODE_IGNORED)
        compose.setContent { FocusShieldScreen(app.api, signedIn, true) {} }
        compose.onNodeWithText("১/২ ⚠ ইউসেজ অ্যাক্সেস দিন").assertExists()

        compose.onNodeWithText("🛡️ ফোকাস শিল্ড চালু করুন").performScrollTo().performClick()
        compose.onNodeWithText("📊 ইউসেজ অ্যাক্সেস").assertExists()
        assertFalse(FocusShieldStore.config.value.isShieldOn)
    }
}
