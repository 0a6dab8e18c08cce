/*
 * Maps one blog entry from JSON, renaming created_at to createdAt; body, image and createdAt may
 * be null.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class BlogDto(
    val id: Int,
    val title: String,
    val slug: String,
    val body: String?,
    val image: String?,
    @SerializedName("created_at")
    val createdAt: String?
)
