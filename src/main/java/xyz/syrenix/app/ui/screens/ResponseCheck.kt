package xyz.syrenix.app.ui.screens

import org.json.JSONObject
import retrofit2.Response

/**
 * The body of a successful response. Otherwise throws with the server's "message" from the error
 * body, or with the HTTP status when the body carries none.
 */
fun <T> Response<T>.check(): T {
    val body = body()
    if (isSuccessful && body != null) return body
    val errorText = runCatching { errorBody()?.string() }.getOrNull()
    val message = runCatching { JSONObject(errorText.orEmpty()).optString("message") }.getOrNull()
    throw IllegalStateException(message?.takeIf { it.isNotBlank() } ?: "HTTP ${code()}")
}
