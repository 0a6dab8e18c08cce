/*
 * Encodes any value with the shared Gson and upserts it under the key, stamped with the current
 * time.
 */
package xyz.syrenix.app.data.sync

import xyz.syrenix.app.data.local.CachedJsonEntity
import xyz.syrenix.app.data.local.T20Dao

internal suspend fun T20Dao.saveCache(key: String, value: Any): Result<Unit> {
  // Encoding and database failures come back as a failed Result instead of being thrown.
  return runCatching {
    upsertCachedJson(
      CachedJsonEntity(
        cacheKey = key,
        json = OfflineSyncStore.gson.toJson(value),
        updatedAtMs = System.currentTimeMillis(),
      )
    )
  }
}
