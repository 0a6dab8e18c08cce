// Stand-in for the SyreNix app's server (not the real one): the media file of each private video,
// served at the signed URL that videos/{videoId}/playback hands out. The file is a few seconds of
// silent WAV audio, small enough for tests, that a media player can open and play.
package xyz.syrenix.stub

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest

const val MEDIA_SECONDS = 4
private const val SAMPLE_RATE = 8000

/** The signed media URL of [videoId] for [userId], valid for an hour. */
fun videoMediaUrl(baseUrl: String, videoId: Int, userId: Int): String {
    val expires = System.currentTimeMillis() / 1000 + 3600
    return "${baseUrl}media/videos/$videoId/file.wav?expires=$expires&user=$userId&sig=${mediaSig(videoId, userId, expires)}"
}

private fun mediaSig(videoId: Int, userId: Int, expires: Long): String =
    MessageDigest.getInstance("SHA-256").digest("$videoId:$userId:$expires".toByteArray())
        .take(12).joinToString("") { "%02x".format(it) }

/** [MEDIA_SECONDS] seconds of 16-bit mono silence at 8 kHz, with its RIFF/WAVE header. */
fun videoMediaBytes(): ByteArray {
    val data = SAMPLE_RATE * 2 * MEDIA_SECONDS
    return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + data); put("WAVE".toByteArray())
        put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(SAMPLE_RATE)
        putInt(SAMPLE_RATE * 2); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(data)
    }.array()
}

fun videoMediaRoutes(r: Routes, s: StubState) {
    r.get("media/videos/{videoId}/file.wav") { call ->
        val videoId = call.intParam("videoId")
        if (s.videos.none { it.id == videoId }) throw HttpError(404, "Not found.")
        val expires = call.query["expires"]?.toLongOrNull() ?: throw HttpError(403, "Link expired.")
        val userId = call.query["user"]?.toIntOrNull() ?: throw HttpError(403, "Link expired.")
        if (expires < System.currentTimeMillis() / 1000 || call.query["sig"] != mediaSig(videoId, userId, expires)) {
            throw HttpError(403, "Link expired.")
        }
        Reply(200, videoMediaBytes(), "audio/wav")
    }
}
