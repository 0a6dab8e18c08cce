package xyz.syrenix.app.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An action made offline, queued until it can be sent to its endpoint.
 */
@Entity(
    tableName = "pending_sync_actions",
    indices = [Index("actionType"), Index("createdAtMs")]
)
data class PendingSyncActionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val actionType: String,
    val endpointKey: String,
    val payloadJson: String,
    val createdAtMs: Long,
    val retryCount: Int = 0,
)
