/*
 * Wraps a call to liveExamLambda34 as a no-argument function object. The constructor captures a
 * view, a flag, a coroutine scope, preferences, an action, a snackbar host, the API service, a
 * cache map and three mutable states. Calling the object forwards all of them, unchanged and in
 * the same order.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService

/* synthetic lambda: liveExamLambda34 */
class LiveExamLambda34(val view: LiveExamSubView, val flag: Boolean, val scope: CoroutineScope, val prefs: UserPrefsState, val action: () -> Unit, val snackbarHostState: SnackbarHostState, val api: T20ApiService, val cache: SnapshotStateMap<String, Any?>, val loading: MutableState<Boolean>, val message: MutableState<String?>, val selected: MutableState<Any?>) : () -> Unit {
  override operator fun invoke(): Unit = liveExamLambda34(view, flag, scope, prefs, action, snackbarHostState, api, cache, loading, message, selected)
}
