package xyz.syrenix.app.data.video

import android.content.Context
import android.provider.Settings
import androidx.media3.datasource.DataSource
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Offline video storage.
 *
 * Downloads a video as it arrives, encrypts it with AES-256 CTR using a key derived from
 * the package name and the device Android ID, and stores it under app-private storage.
 *
 * File format:  [16-byte IV][AES-CTR ciphertext]
 */
class EncryptedVideoStore(private val context: Context) {

    private val videoDir: File by lazy {
        File(context.filesDir, "t20_secure_videos").apply { mkdirs() }
    }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    // videoId → download progress 0-100; presence = in-progress
    private val _progressMap = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val progressMap: StateFlow<Map<Int, Int>> = _progressMap.asStateFlow()

    // Set of videoIds that have a completed encrypted file on disk.
    private val _downloadedIds = MutableStateFlow(scanDownloadedIds())
    val downloadedIds: StateFlow<Set<Int>> = _downloadedIds.asStateFlow()

    /** Scan the secure-videos directory and return every videoId with a valid completed file. */
    private fun scanDownloadedIds(): Set<Int> {
        return videoDir.listFiles()
            ?.mapNotNull { f ->
                if (f.name.startsWith("vid_") && f.name.endsWith(".enc") && f.length() > IV_SIZE)
                    f.name.removePrefix("vid_").removeSuffix(".enc").toIntOrNull()
                else null
            }
            ?.toSet()
            ?: emptySet()
    }

    fun getEncryptedFile(videoId: Int): File = File(videoDir, "vid_$videoId.enc")

    fun isDownloaded(videoId: Int): Boolean {
        val f = getEncryptedFile(videoId)
        return f.exists() && f.length() > IV_SIZE
    }

    fun deleteOfflineVideo(videoId: Int) {
        val file = getEncryptedFile(videoId)
        if (file.exists()) file.delete()
        // Always clear from StateFlow, even if file was already missing
        _downloadedIds.value = scanDownloadedIds()
    }

    fun getDownloadedSizeMb(videoId: Int): String {
        val f = getEncryptedFile(videoId)
        if (!f.exists()) return ""
        val mb = f.length() / (1024.0 * 1024.0)
        // Uses the default locale, so the decimal separator can be a comma.
        return String.format("%.1f MB", mb)
    }

    /**
     * Derive a 256-bit AES key (SHA-256) from:
     *   - fixed prefix and suffix
     *   - package name
     *   - device Android ID (empty if unavailable)
     */
    internal fun deriveKey(): SecretKeySpec {
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull() ?: ""

        // Any change to this text, the package name or the Android ID gives a different key, and
        // files written under the old key no longer decrypt.
        val source = buildString {
            append("SYRENIX_DRM_V1")
            append("|")
            append(context.packageName)
            append("|")
            append(androidId)
            append("|")
            append("R2_AES256")
        }

        val digest = MessageDigest.getInstance("SHA-256")
        val keyBytes: ByteArray = digest.digest(source.toByteArray(Charsets.UTF_8))
        return SecretKeySpec(keyBytes, "AES")
    }

    /**
     * Downloads [downloadUrl] and encrypts it into [videoId]'s store location.
     * Publishes progress to [progressMap] while downloading.
     */
    suspend fun downloadEncrypted(
        videoId: Int,
        downloadUrl: String,
    ): Result<File> = withContext(Dispatchers.IO) {
        // Bytes go to a .tmp file first, so scanDownloadedIds, which matches only .enc names,
        // never counts a partial download.
        val tmpFile = File(videoDir, "vid_$videoId.tmp")
        val finalFile = getEncryptedFile(videoId)
        try {
            updateProgress(videoId, 1)
            val request = Request.Builder().url(downloadUrl).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    clearProgress(videoId)
                    return@withContext Result.failure(IOException("Download HTTP ${response.code}"))
                }
                val body = response.body ?: return@withContext Result.failure(IOException("Empty body"))
                // A length of -1 (unknown) or 0 becomes 1 so the division below never fails; with
                // an unknown size progress then jumps straight to 99.
                val totalBytes = body.contentLength().coerceAtLeast(1L)

                // Initialize Cipher
                val iv = ByteArray(IV_SIZE)
                // A fresh IV per download keeps the keystream from repeating, because the key is
                // the same for every file on this device.
                SecureRandom().nextBytes(iv)
                val cipher = Cipher.getInstance("AES/CTR/NoPadding")
                cipher.init(Cipher.ENCRYPT_MODE, deriveKey(), IvParameterSpec(iv))

                FileOutputStream(tmpFile).use { out ->
                    // Write IV first
                    out.write(iv)
                    var downloaded = 0L
                    // Starts at 1 to match the update already published, so the first chunk
                    // publishes only if the percentage moves.
                    var lastPct = 1
                    val buf = ByteArray(65536)
                    body.byteStream().use { stream ->
                        while (true) {
                            val read = stream.read(buf)
                            if (read == -1) break
                            // CTR encrypts byte for byte, so the finished file is exactly IV_SIZE
                            // plus the downloaded length.
                            val encrypted = cipher.update(buf, 0, read)
                            if (encrypted != null) out.write(encrypted)
                            downloaded += read
                            // Clamped to 1..99 so 100 is never published and the entry stays in
                            // progressMap until clearProgress. For example, 32 MB of 64 MB gives
                            // 50.
                            val pct = ((downloaded * 100) / totalBytes).toInt().coerceIn(1, 99)
                            if (pct != lastPct) {
                                lastPct = pct
                                updateProgress(videoId, pct)
                            }
                        }
                    }
                    // Final block
                    val finalBlock = cipher.doFinal()
                    if (finalBlock != null && finalBlock.isNotEmpty()) out.write(finalBlock)
                }
            }
            // Replace any previous file with the completed temp file
            if (finalFile.exists()) finalFile.delete()
            tmpFile.renameTo(finalFile)
            clearProgress(videoId)
            _downloadedIds.value = scanDownloadedIds()
            Result.success(finalFile)
        } catch (e: Exception) {
            if (tmpFile.exists()) tmpFile.delete()
            clearProgress(videoId)
            Result.failure(e)
        }
    }

    private fun updateProgress(videoId: Int, pct: Int) {
        // A new map is assigned so the StateFlow sees a changed value and emits it.
        _progressMap.update { it + (videoId to pct) }
    }

    private fun clearProgress(videoId: Int) {
        _progressMap.update { it - videoId }
    }

    /**
     * Build a DataSource.Factory that reads the encrypted file for [videoId].
     */
    fun createDataSourceFactory(videoId: Int): DataSource.Factory =
        DataSource.Factory { EncryptedFileDataSource(getEncryptedFile(videoId), deriveKey()) }

    companion object {
        const val IV_SIZE = 16
    }
}
