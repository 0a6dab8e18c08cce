/*
 * Streams plaintext for Media3 from a file holding a 16-byte IV followed by AES/CTR ciphertext.
 * open() reads the IV, derives the counter block for the requested position, primes a fresh cipher
 * and seeks the file there. read() then decrypts successive chunks through that cipher, so the
 * file pointer and keystream advance together and reads must follow open.
 */
package xyz.syrenix.app.data.video

import android.net.Uri

import androidx.media3.common.C
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSpec

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Media3 [DataSource] that seeks + decrypts on the fly.
 * AES/CTR/NoPadding counter = IV (first 16 bytes of file) + block_offset.
 */
internal class EncryptedFileDataSource(
    private val file: File,
    private val key: SecretKeySpec,
) : BaseDataSource(/* isNetwork */ false) {

    private var raf: RandomAccessFile? = null
    private var cipher: Cipher? = null
    private var bytesRemaining: Long = 0
    private var opened = false
    private var currentUri: Uri? = null

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        currentUri = dataSpec.uri
        val f = RandomAccessFile(file, "r")
        raf = f
        val size = f.length()
        // A file of 16 bytes or fewer holds an IV but no ciphertext.
        if (size <= 16) throw IOException("Corrupt encrypted video file")

        // The first 16 bytes of the file hold the IV
        val iv = ByteArray(16)
        f.seek(0); f.readFully(iv)
        val available = size - 16
        val position = dataSpec.position
        // Position is counted in plaintext bytes, excluding the IV; a position equal to available
        // opens an empty range.
        if (position > available) throw IOException("Seek position out of bounds")

        // Initialize Cipher starting at the nearest AES block boundary
        val blockOffset = position / 16
        // Example: position 37 gives blockOffset 2 and bytesToDrop 5, so decryption starts at the
        // third block and skips five keystream bytes.
        val bytesToDrop = (position % 16).toInt()
        val counterIv = addCounterToIv(iv, blockOffset)
        val newCipher = Cipher.getInstance("AES/CTR/NoPadding")
        newCipher.init(Cipher.DECRYPT_MODE, key, javax.crypto.spec.IvParameterSpec(counterIv))
        // Throwaway input advances the keystream so the next output byte matches the file byte at
        // position.
        if (bytesToDrop > 0) newCipher.update(ByteArray(bytesToDrop))
        cipher = newCipher

        // Position file pointer at encrypted data start + position
        f.seek(16 + position)
        bytesRemaining = if (dataSpec.length != androidx.media3.common.C.LENGTH_UNSET.toLong()) {
            // Clamps a requested length that runs past the end of the file.
            minOf(dataSpec.length, available - position)
        } else {
            available - position
        }
        opened = true
        transferStarted(dataSpec)
        return bytesRemaining
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
        val toRead = minOf(bytesRemaining, length.toLong()).toInt()
        val tmp = ByteArray(toRead)
        val n = raf?.read(tmp, 0, toRead) ?: -1
        if (n == -1) return C.RESULT_END_OF_INPUT
        // CTR output is as long as its input, so n plaintext bytes land at offset.
        val plain = cipher?.update(tmp, 0, n) ?: ByteArray(0)
        plain.copyInto(buffer, destinationOffset = offset)
        bytesRemaining -= n
        bytesTransferred(n)
        return n
    }

    override fun getUri(): Uri? = currentUri

    override fun close() {
        currentUri = null
        try {
            raf?.close()
        } finally {
            raf = null
            cipher = null
            if (opened) {
                opened = false
                transferEnded()
            }
        }
    }

    /** Returns the 16-byte counter block IV + blockOffset. */
    private fun addCounterToIv(iv: ByteArray, blockOffset: Long): ByteArray {
        // Signum 1 reads the IV as an unsigned big-endian number.
        val bi = java.math.BigInteger(1, iv)
        val added = bi.add(java.math.BigInteger.valueOf(blockOffset))
        val raw = added.toByteArray()
        val out = ByteArray(16)
        val n = minOf(raw.size, 16)
        // toByteArray may add a sign byte or return fewer than 16 bytes; copying the low bytes
        // right-aligned keeps 16 bytes and wraps sums past 2^128.
        System.arraycopy(raw, raw.size - n, out, 16 - n, n)
        return out
    }
}
