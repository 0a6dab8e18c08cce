/*
 * Decrypts a stored PDF into a reader file and opens it with PdfRenderer. It then publishes the
 * file, descriptor, renderer and page count into the caller's Compose state; any failure sets
 * loadError instead.
 */
package xyz.syrenix.app.ui.screens

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import xyz.syrenix.app.data.pdf.EncryptedPdfStore
import xyz.syrenix.app.data.remote.PdfBookDto

internal suspend fun loadProtectedPdf(
    store: EncryptedPdfStore,
    pdf: PdfBookDto,
    loadError: MutableState<String?>,
    tempFile: MutableState<File?>,
    pfd: MutableState<ParcelFileDescriptor?>,
    renderer: MutableState<PdfRenderer?>,
    pageCount: MutableIntState,
) {
    val file = store.decryptToEphemeralReaderFile(pdf.id)
    // A null or missing file stops here with an error and leaves every other state untouched.
    if (file == null || !file.exists()) {
        loadError.value = "PDF ফাইলটি আনলক করা যায়নি। অনুগ্রহ করে আবার সেভ করুন।"
        return
    }
    try {
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        val pdfRenderer = openPdfRenderer(descriptor)
        // The states are written only after both the descriptor and the renderer have opened, so a
        // failure never leaves a partial set behind.
        tempFile.value = file
        pfd.value = descriptor
        renderer.value = pdfRenderer
        pageCount.intValue = pdfRenderer.pageCount
    } catch (_: Exception) {
        // The decrypted copy is deleted on failure, and openPdfRenderer has already closed the
        // descriptor if the renderer refused it.
        runCatching { file.delete() }
        loadError.value = "PDF ফরম্যাট পড়া যায়নি।"
    }
}

/** Opens a renderer that takes over [descriptor]; when PdfRenderer refuses the file, the descriptor is closed. */
internal fun openPdfRenderer(descriptor: ParcelFileDescriptor): PdfRenderer =
    try { PdfRenderer(descriptor) } catch (e: Exception) { runCatching { descriptor.close() }; throw e }
