/*
 * Room row for one blog post, where createdAt is stored in the publishedAt column.
 */
package xyz.syrenix.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index rejects a second row with the same slug.
 */
@Entity(
    tableName = "blogs",
    indices = [Index("slug", unique = true)]
)
data class BlogEntity(
    @PrimaryKey val id: Int,
    val title: String,
    val slug: String,
    val body: String,
    val image: String?,
    @ColumnInfo(name = "publishedAt") val createdAt: String?,
    val excerpt: String? = null,
)
