/*
 * Logs out on the server, then clears stored auth whatever that call's outcome.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.remote.T20ApiService

suspend fun logoutAndClearAuth(prefs: UserPrefs, api: T20ApiService) {
    runCatching { api.logout() }
    prefs.clearAuth()
}
