/*
 * Looks up the cached JSON row for a key, decodes it into the requested class, and pairs the value
 * with its stored timestamp.
 */
package xyz.syrenix.app.data.sync

import xyz.syrenix.app.data.local.T20Dao

internal suspend fun <T : Any> T20Dao.readCache(key: String, clazz: Class<T>): CachedResult<T>? {
  return try {
    val entity = getCachedJson(key) ?: return null
    val value = OfflineSyncStore.gson.fromJson(entity.json, clazz) ?: return null
    CachedResult(data = value, updatedAtMs = entity.updatedAtMs)
  } catch (e: Exception) {
    null
  }
}
