/*
 * Reads every pending action, keeps only the two T20 AI message types, and decodes each payload
 * with the shared Gson instance.
 */
package xyz.syrenix.app.data.sync

import xyz.syrenix.app.data.local.T20Dao

internal suspend fun T20Dao.getQueuedT20AiMessages(): List<QueuedT20AiPayload> {
  return getAllPendingActions()
    .filter { it.actionType == "T20AI_STUDENT_MSG" || it.actionType == "T20AI_ADMIN_REPLY" }
    .mapNotNull { action ->
      runCatching {
        // A payload that fails to decode is dropped by mapNotNull instead of failing the whole
        // list.
        OfflineSyncStore.gson.fromJson(action.payloadJson, QueuedT20AiPayload::class.java)
      }.getOrNull()
    }
}
