/*
 * Holds a subject, DAO, API service, flag, key, four callbacks and an index, and acts as a
 * (Composer, Int) function. It forwards these values, followed by the Composer and Int it
 * receives, to liveExamLambda46.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.Composer
import xyz.syrenix.app.data.local.SubjectEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService

/* synthetic lambda: liveExamLambda46 */
class LiveExamLambda46(val subject: SubjectEntity, val dao: T20Dao, val api: T20ApiService, val flag: Boolean, val key: String, val onDismiss: () -> Unit, val onConfirm: (String, String) -> Unit, val onEdit: (String) -> Unit, val onRemove: (String) -> Unit, val index: Int) : (Composer, Int) -> Unit {
  override operator fun invoke(p1: Composer, p2: Int): Unit = liveExamLambda46(subject, dao, api, flag, key, onDismiss, onConfirm, onEdit, onRemove, index, p1, p2)
}
