package xyz.syrenix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Generic key/value cache that stores a raw JSON response under a cache key.
 */
@Entity(tableName = "cached_json")
data class CachedJsonEntity(
    @PrimaryKey val cacheKey: String,
    val json: String,
    val updatedAtMs: Long
)
