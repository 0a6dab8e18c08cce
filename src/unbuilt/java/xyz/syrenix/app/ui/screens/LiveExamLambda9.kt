/*
 * Captures a scope, DAO, flag, snackbar host, loading and message states and the API service,
 * giving a (String) -> Unit. It passes these values, with the received string last, to
 * liveExamLambda9.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService

/* synthetic lambda: liveExamLambda9 */
class LiveExamLambda9(val scope: CoroutineScope, val dao: T20Dao, val flag: Boolean, val snackbarHostState: SnackbarHostState, val loading: MutableState<Boolean>, val message: MutableState<String?>, val api: T20ApiService) : (String) -> Unit {
  override operator fun invoke(p1: String): Unit = liveExamLambda9(scope, dao, flag, snackbarHostState, loading, message, api, p1)
}
