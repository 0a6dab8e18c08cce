package xyz.syrenix.app.data.sync

/**
 * A cached value with the time it was stored.
 */
data class CachedResult<T>(
    val data: T,
    val updatedAtMs: Long,
)
