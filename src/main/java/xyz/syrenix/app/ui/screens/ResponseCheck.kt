package xyz.syrenix.app.ui.screens

import retrofit2.Response
import xyz.syrenix.app.data.sync.OfflineSyncStore

/**
 * The body of a successful response. Otherwise throws with the server's "message" from the error
 * body, or with the HTTP status when the body carries none.
 */
fun <T> Response<T>.check(): T {
    val body = body()
    if (isSuccessful && body != null) return body
    throw IllegalStateException(errorMessage("").ifBlank { "HTTP ${code()}" })
}

/** The "message" the server sent with a refused request, or [fallback] when the error body carries none. */
internal fun Response<*>.errorMessage(fallback: String): String =
    runCatching { OfflineSyncStore.gson.fromJson(errorBody()?.string(), Map::class.java)?.get("message") as? String }
        .getOrNull() ?: fallback
