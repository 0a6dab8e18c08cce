/*
 * Keeps downloaded PDFs as AES/CTR-encrypted files under the app's files directory and decrypts
 * them on demand into the cache directory for viewing. downloadEncrypted streams a server response
 * through a cipher into a temporary file, moves it to pdf_<id>.enc, and publishes per-id
 * percentages through progressMap as it goes. downloadedIds is rebuilt from a directory scan after
 * each successful download or delete, so it mirrors what is on disk. Encryption and decryption
 * both call deriveKey, so a file decrypts correctly only while that method yields the same key it
 * gave at download time.
 */
package xyz.syrenix.app.data.pdf

import android.content.Context
import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import xyz.syrenix.app.data.remote.T20ApiService
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * SYRENIX Offline Download Manager — AES/CTR encrypted PDFs in app-private storage (not Downloads/DCIM).
 * IV is stored in the file header (16 bytes), then CTR stream.
 * Runtime decrypt target for the reader is a [File] in cacheDir only.
 */
class EncryptedPdfStore(private val context: Context) {

    /**
     * Created on first access. Every path this class reads or writes sits in this directory.
     */
    private val pdfDir: File by lazy {
        val d = File(context.filesDir, "t20_secure_pdfs")
        d.mkdirs()
        d
    }

    private val _progressMap = MutableStateFlow<Map<Int, Int>>(emptyMap())
    /** pdfId -> 2..99 while downloading; absent when idle */
    val progressMap: StateFlow<Map<Int, Int>> = _progressMap.asStateFlow()

    /**
     * Seeded from disk at construction, which is also the first access to pdfDir.
     */
    private val _downloadedIds = MutableStateFlow(scanDownloadedIds())
    val downloadedIds: StateFlow<Set<Int>> = _downloadedIds.asStateFlow()

    /**
     * Accepts only names of the form pdf_<int>.enc that are longer than IV_SIZE bytes. So .tmp
     * files, header-only files and names such as pdf_abc.enc are skipped, and a null listing gives
     * an empty set.
     */
    private fun scanDownloadedIds(): Set<Int> {
        return pdfDir.listFiles()?.mapNotNull { f ->
            if (!f.name.startsWith("pdf_") || !f.name.endsWith(".enc")) return@mapNotNull null
            if (f.length() <= IV_SIZE) return@mapNotNull null
            f.name.removePrefix("pdf_").removeSuffix(".enc").toIntOrNull()
        }?.toSet() ?: emptySet()
    }

    fun getEncryptedFile(pdfId: Int): File = File(pdfDir, "pdf_$pdfId.enc")

    fun isDownloaded(pdfId: Int): Boolean {
        val f = getEncryptedFile(pdfId)
        // A file of IV_SIZE bytes or fewer holds no encrypted content, so it counts as not
        // downloaded, the same rule scanDownloadedIds applies.
        return f.exists() && f.length() > IV_SIZE
    }

    fun getDownloadedSizeLabel(pdfId: Int): String {
        val f = getEncryptedFile(pdfId)
        if (!f.exists()) return ""
        // The size includes the 16-byte IV header.
        val bytes = f.length()
        return when {
            // Example: 1,572,864 bytes gives "1.5 MB", while 300 bytes is 0.29 KB, which is raised
            // to 1.0 and shown as "1 KB".
            bytes >= 1024 * 1024 -> String.format("%.1f MB", bytes / (1024.0 * 1024.0))
            else -> String.format("%.0f KB", (bytes / 1024.0).coerceAtLeast(1.0))
        }
    }

    /** Delete local encrypted file. */
    fun deleteOfflinePdf(pdfId: Int) {
        val enc = getEncryptedFile(pdfId)
        if (enc.exists()) enc.delete()
        // Rescans instead of removing just this id, so the set reflects the whole directory.
        _downloadedIds.value = scanDownloadedIds()
    }

    /**
     * Recomputed on every call and never cached. SHA-256 of the seed gives 32 bytes, which is an
     * AES-256 key.
     */
    private fun deriveKey(): SecretKeySpec {
        // Device-bound 256-bit key — not stored raw on disk; downloads won't open on another device.
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        } catch (_: Throwable) {
            ""
        }
        val seed = "SYRENIX_PDF_DRM_V1|${context.packageName}|$androidId|AES256"
        val digest = MessageDigest.getInstance("SHA-256")
        val keyBytes = digest.digest(seed.toByteArray(Charsets.UTF_8))
        return SecretKeySpec(keyBytes, "AES")
    }

    /**
     * Download via [api] and encrypt to app-private storage. Deletes the partial file on failure;
     * moves into place only when complete.
     */
    suspend fun downloadEncrypted(pdfId: Int, api: T20ApiService): Result<File> = withContext(Dispatchers.IO) {
        // The .tmp suffix keeps half-written data out of scanDownloadedIds, which only counts .enc
        // files.
        val tmp = File(pdfDir, "pdf_$pdfId.tmp")
        val target = getEncryptedFile(pdfId)
        try {
            // 2 is the floor of the published range, so observers see activity before the response
            // arrives.
            updateProgress(pdfId, 2)
            val response = api.downloadPdfBook(pdfId)
            // A failed HTTP status clears progress and fails. 403 and 401 each get a dedicated
            // message, and any other status includes its code.
            if (!response.isSuccessful) {
                clearProgress(pdfId)
                val msg = when (response.code()) {
                    403 -> "এই প্রিমিয়াম PDF আনলক করতে বন্ধুকে রেফার করে ৭ দিন ফ্রি অ্যাক্সেস নিন অথবা কোর্সে ভর্তি হোন!"
                    401 -> "প্রিমিয়াম PDF পড়তে লগইন করুন।"
                    else -> "ডাউনলোড ব্যর্থ হয়েছে (HTTP ${response.code()})।"
                }
                return@withContext Result.failure(IOException(msg))
            }
            val body = response.body() ?: run {
                clearProgress(pdfId)
                return@withContext Result.failure(IOException("খালি ফাইল পাওয়া গেছে।"))
            }
            // contentLength is -1 when the length is unknown. Raising it to 1 avoids division by
            // zero, and the clamp below then holds progress at 99 once any bytes arrive.
            val contentLength = body.contentLength().coerceAtLeast(1L)

            // Fresh IV per file (CTR). First 16 bytes on disk = IV for decryption.
            val iv = ByteArray(IV_SIZE)
            // With CTR, one key and IV pair must not encrypt two files, so each download draws a
            // random IV and writes it in the clear ahead of the ciphertext.
            SecureRandom().nextBytes(iv)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(), IvParameterSpec(iv))

            FileOutputStream(tmp).use { fos ->
                fos.write(iv)
                CipherOutputStream(fos, cipher).use { cos ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(16 * 1024)
                        var total = 0L
                        var lastPct = 2
                        while (true) {
                            val n = input.read(buffer)
                            if (n <= 0) break
                            cos.write(buffer, 0, n)
                            total += n
                            // Example: 50,000 of 200,000 bytes gives 25. The clamp means 100 is
                            // never published; the entry is removed on completion instead.
                            val pct = ((total * 100) / contentLength).toInt().coerceIn(2, 99)
                            // Only changed percentages are emitted, so each download sends at most
                            // one update per percent.
                            if (pct != lastPct) {
                                lastPct = pct
                                updateProgress(pdfId, pct)
                            }
                        }
                    }
                }
            }

            // Atomic-ish: swap temp file into final name (same filesystem)
            if (target.exists()) target.delete()
            // If the rename fails, the file is copied and the temporary file deleted instead.
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, overwrite = true)
                tmp.delete()
            }

            // Published before the progress entry is cleared, so at no point does this id appear
            // in neither flow.
            _downloadedIds.value = scanDownloadedIds()
            clearProgress(pdfId)
            Result.success(target)
        } catch (e: Exception) {
            // Removes any partial temporary file, so it is not mistaken for content on a later
            // attempt.
            if (tmp.exists()) tmp.delete()
            clearProgress(pdfId)
            Result.failure(e)
        }
    }

    /**
     * Decrypts to a temporary file under cacheDir for the reader. The caller should delete it after the viewer closes.
     * Never targets public Download / MediaStore.
     */
    suspend fun decryptToEphemeralReaderFile(pdfId: Int): File? = withContext(Dispatchers.IO) {
        val src = getEncryptedFile(pdfId)
        if (!src.exists() || src.length() <= IV_SIZE) return@withContext null
        // The timestamp in the name gives every open its own file, so opening the same id again
        // does not overwrite a file a viewer may still hold.
        val out = File(context.cacheDir, "t20_pdf_view_${pdfId}_${System.currentTimeMillis()}.tmp")
        try {
            FileInputStream(src).use { fis ->
                val iv = ByteArray(IV_SIZE)
                val read = fis.read(iv)
                // A short header read returns null before any output file is created.
                if (read != IV_SIZE) return@withContext null
                val cipher = Cipher.getInstance("AES/CTR/NoPadding")
                cipher.init(Cipher.DECRYPT_MODE, deriveKey(), IvParameterSpec(iv))
                CipherInputStream(fis, cipher).use { inp ->
                    FileOutputStream(out).use { fos ->
                        inp.copyTo(fos, 16 * 1024)
                    }
                }
            }
            out
        } catch (_: Exception) {
            // Removes a partial plaintext copy. runCatching keeps a delete error from escaping.
            runCatching { out.delete() }
            null
        }
    }

    private fun updateProgress(pdfId: Int, pct: Int) {
        // update retries the lambda if another write intervenes, so concurrent downloads of
        // different ids keep each other's entries.
        _progressMap.update { it + (pdfId to pct) }
    }

    private fun clearProgress(pdfId: Int) {
        _progressMap.update { it - pdfId }
    }

    companion object {
        /**
         * Length of the plain IV header at the start of each .enc file, which equals the AES block
         * size.
         */
        private const val IV_SIZE = 16
    }
}
