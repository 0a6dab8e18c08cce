package xyz.syrenix.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Tracks which class slugs have been synced and how many
 * content items were stored locally.
 */
@Entity(tableName = "synced_classes")
data class SyncedClassEntity(
    @PrimaryKey @ColumnInfo(name = "slug") val classSlug: String,
    val contentVersion: String,
    val syncedAtMs: Long,
    val mcqCount: Int,
    val noteCount: Int,
    val qbQuestionCount: Int,
    val sortOrder: Int = 0,
)
