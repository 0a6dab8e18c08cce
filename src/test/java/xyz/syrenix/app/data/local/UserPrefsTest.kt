/*
 * Checks UserPrefs against the application's storage. setAuth replaces the token, name and email
 * without touching the active class; a userId of 0 keeps the stored id, and the admin flags follow
 * the latest call. clearAuth resets every auth field to its default and leaves the class fields as
 * they were.
 */
package xyz.syrenix.app.data.local

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserPrefsTest {
    @Test fun authIsStoredAndClearedWithoutTouchingTheActiveClass() = runBlocking {
        val prefs = UserPrefs(ApplicationProvider.getApplicationContext())
        prefs.setActiveClass("hsc", "HSC")
        prefs.setAuth("tok1", "Rahim", "r@x.y", userId = 7, isAdmin = true)
        prefs.setAuth("tok2", "Karim", "k@x.y") // userId 0 keeps the stored id; both admin flags drop
        val s = prefs.state.first()
        assertEquals(UserPrefsState(activeClassSlug = "hsc", activeClassName = "HSC", authToken = "tok2", userId = 7,
            userName = "Karim", userEmail = "k@x.y"), s)

        prefs.setAuth("tok3", "Rahim", "r@x.y", userId = 8, isAdmin = true)
        // isAdmin = true sets both isAdmin and canModerateAi.
        assertEquals(true to true, prefs.current().let { it.isAdmin to it.canModerateAi })
        prefs.clearAuth()
        // Equality with a state that holds only the class fields shows that userId 8 and both
        // flags went back to their defaults.
        assertEquals(UserPrefsState(activeClassSlug = "hsc", activeClassName = "HSC"), prefs.current())
    }
}
