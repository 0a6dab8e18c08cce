/*
 * Robolectric Compose tests for the PDF library, the protected PDF reader and the referral screen,
 * run against a StubServer that all tests in the class share. The server starts once before the
 * class, and its address becomes the app's API base URL, so every app call in every test reaches
 * it. Each test is signed in first, and the preferences read right after sign-in are passed to the
 * screens that take a user. Assertions check the semantics tree, files the app writes and the
 * server's in-memory user records.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import java.io.RandomAccessFile
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.pdf.EncryptedPdfStore
import xyz.syrenix.app.data.remote.PdfBookDto
import xyz.syrenix.stub.StubServer

@RunWith(RobolectricTestRunner::class)
class PdfReferralTest {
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
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<SyreNixApp>()
    private lateinit var signedIn: UserPrefsState

    /**
     * Runs before each test. signedIn captures the preferences as they stand once the API client
     * speaks as the signed-in user, and screens composed later receive that snapshot.
     */
    @Before
    fun signIn() = runBlocking {
        app.signIn()
        signedIn = app.prefs.current()
    }

    /**
     * Matches by substring and polls the semantics tree for up to 10 seconds, so text that arrives
     * after a network load still counts. On timeout waitUntil throws instead of returning false.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun libraryListsBooksAndADownloadIsStoredEncrypted() = runBlocking {
        compose.setContent { PdfLibraryScreen(app.database.dao(), app.api, signedIn, true, {}, {}) }
        waitForText("পদার্থবিজ্ঞান সূত্র সংকলন")
        waitForText("গণিত টেস্ট পেপার")
        // The screen must list book 2, yet downloading it must be refused with 403 for this user.
        // Book 1, below, downloads freely.
        assertEquals(403, app.api.downloadPdfBook(2).code()) // premium, and the stand-in answers unpaid

        val store = EncryptedPdfStore(app)
        assertTrue(store.downloadEncrypted(1, app.api).isSuccess)
        val original = app.api.downloadPdfBook(1).body()!!.bytes()
        val onDisk = store.getEncryptedFile(1).readBytes()
        // Takes the first min(size, 64) bytes of the plain PDF and checks that no window of that
        // length in the stored file equals them. For a 1,000-byte PDF, that compares every 64-byte
        // window of the encrypted file against the PDF's first 64 bytes.
        assertFalse(onDisk.asList().windowed(original.size.coerceAtMost(64)).contains(original.take(64)))
        // Decrypting into the reader's temporary file must give back exactly the downloaded bytes.
        assertArrayEquals(original, store.decryptToEphemeralReaderFile(1)!!.readBytes())
        store.deleteOfflinePdf(1)
        assertFalse(store.isDownloaded(1))
    }

    @Test
    fun aReaderClosedWhileDecryptingLeavesNoDecryptedCopy() {
        // A large stored file keeps the decryption running while the reader closes.
        RandomAccessFile(EncryptedPdfStore(app).getEncryptedFile(9).apply { parentFile!!.mkdirs() }, "rw").use { it.setLength(32L shl 20) }
        // open gates composition of the reader, so setting it to false removes the screen as if it
        // were closed.
        val open = mutableStateOf(true)
        compose.setContent { if (open.value) ProtectedPdfReaderScreen(PdfBookDto(id = 9), EncryptedPdfStore(app), "", {}) }
        // Counts files in the cache directory that carry book 9's prefix, which is where the
        // reader puts its decrypted copy.
        val copies = { app.cacheDir.listFiles { f -> f.name.startsWith("t20_pdf_view_9_") }!!.size }
        // Waiting for a copy to exist first ensures the reader is closed mid-decryption, so the
        // later wait for zero is meaningful.
        compose.waitUntil(10_000) { copies() > 0 }
        open.value = false
        compose.waitForIdle()
        // The stored file is 32 shl 20 = 33,554,432 bytes. The test allows 30 seconds for the
        // partial copy to be removed once the reader leaves composition.
        compose.waitUntil(30_000) { copies() == 0 }
    }

    @Test
    fun referralShowsTheCodeAndAppliesOnlyAKnownCode() {
        compose.setContent { ReferralScreen(app.database.dao(), app.api, signedIn, true, {}, {}) }
        // The signed-in user's own referral code must be shown before anything is typed.
        waitForText("SAKIB01")
        compose.onNodeWithText("বন্ধুর রেফারেল কোড").performScrollTo().performTextInput("NOPE99")
        compose.onNodeWithText("কোড লাগান").performScrollTo().performClick()
        waitForText("কোডটি সঠিক নয়।")
        // After a rejected code, the server must still show no referrer for the user.
        assertEquals(null, server.state.users.first { it.email == "student@syrenix.test" }.referredBy)

        // A known code is taken, and the summary in the reply closes the apply card.
        compose.onNodeWithText("বন্ধুর রেফারেল কোড").performTextReplacement("NAFISA03")
        // The apply button must be enabled again after the first request before it is tapped,
        // because a click on a disabled node does nothing.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("কোড লাগান") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("কোড লাগান").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("বন্ধুর রেফারেল কোড")).fetchSemanticsNodes().isEmpty() }
        assertEquals(3, server.state.users.first { it.email == "student@syrenix.test" }.referredBy)
    }
}
