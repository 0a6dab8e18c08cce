/*
 * Drives the app's own Retrofit client, T20ApiService, against a local StubServer. JUnit creates a
 * new instance for each test method, so each test gets a fresh server, which tearDown stops. The
 * client is built with a lambda over the mutable token field, so a token assigned after login
 * reaches later calls without rebuilding api. One test covers the sign-in, profile and logout
 * cycle; the other covers MCQ paging and the since filter.
 */
package xyz.syrenix.app.data.remote

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import xyz.syrenix.stub.StubServer

/** The app's own Retrofit client against the server stand-in on 127.0.0.1. */
class T20ApiServiceStubTest {
    private val server = StubServer().start()
    private var token = ""
    private lateinit var api: T20ApiService

    @Before
    fun setUp() {
        // Set before create runs, so the client is built against this server's URL; tearDown
        // clears the property so it does not carry over to other tests.
        System.setProperty("syrenix.apiBaseUrl", server.baseUrl)
        api = T20ApiService.create { token }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("syrenix.apiBaseUrl")
    }

    @Test
    fun signInIssuesTokenThatMeAcceptsUntilLogout() = runBlocking {
        // No token has been assigned yet, so the profile call is expected to be refused with 401.
        assertEquals(401, api.getMe().code())
        val wrong = api.login(LoginRequest(login = "student@syrenix.test", password = "wrong-password"))
        assertFalse(wrong.isSuccessful)
        assertNull(wrong.body())

        // Only a successful login assigns token; from then on getMe sees it through the lambda and
        // returns the same user id.
        val ok = api.login(LoginRequest(login = "student@syrenix.test", password = "student123")).body()!!
        token = ok.token!!
        assertEquals(ok.user!!.id, api.getMe().body()!!.user!!.id)

        api.logout()
        // After logout the same token no longer works, so getMe answers 401 again.
        assertEquals(401, api.getMe().code())
    }

    @Test
    fun mcqsArePagedAndFilteredBySince() = runBlocking {
        // Class-9 has 5 MCQs, and 2 per page needs ceil(5/2) = 3 pages: page 1 holds ids 1 and 2,
        // and page 3 holds only id 5.
        assertEquals(3, api.getManifest("class-9", perPage = 2).counts.mcqPages)
        val first = api.getMcqs("class-9", page = 1, perPage = 2)
        assertEquals(listOf(5, 3), listOf(first.total, first.totalPages))
        assertEquals(listOf(1, 2), first.items.map { it.id })
        assertEquals(listOf(5), api.getMcqs("class-9", page = 3, perPage = 2).items.map { it.id })

        // Only ids 4 and 5 changed after this instant, so both fit on one page of 2 and totalPages
        // drops to 1.
        val changed = api.getMcqs("class-9", page = 1, perPage = 2, since = "2025-02-01T00:00:00Z")
        assertEquals(listOf(4, 5), changed.items.map { it.id })
        assertEquals(1, changed.totalPages)
    }
}
