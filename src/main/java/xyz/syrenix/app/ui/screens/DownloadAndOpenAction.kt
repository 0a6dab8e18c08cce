/*
 * Invoking this click handler downloads one PDF in encrypted form through the store and API, then
 * opens it in the in-app reader by setting the shared reader state. When offline, or when the
 * download fails, it only shows a snackbar.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.pdf.EncryptedPdfStore
import xyz.syrenix.app.data.remote.PdfBookDto
import xyz.syrenix.app.data.remote.T20ApiService

/** এনক্রিপ্টেড PDF ডাউনলোড ও ইন-অ্যাপ রিডার */
class DownloadAndOpenAction(
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val pdfStore: EncryptedPdfStore,
    private val pdf: PdfBookDto,
    private val api: T20ApiService,
    private val activeReaderPdf: MutableState<PdfBookDto?>
) : () -> Unit {
    override fun invoke() {
        // isOnline is fixed when this object is built, so later connectivity changes are not seen
        // by this instance.
        if (!isOnline) {
            scope.launch {
                snackbarHostState.showSnackbar("প্রথমবার অফলাইন সেভ করতে ইন্টারনেট চালু করুন।")
            }
            return
        }
        scope.launch {
            val res = pdfStore.downloadEncrypted(pdf.id, api)
            // The reader opens only on success. A failure shows the exception message, or a
            // generic text when the message is null.
            if (res.isSuccess) {
                activeReaderPdf.value = pdf
            }
            res.exceptionOrNull()?.let { e ->
                snackbarHostState.showSnackbar(e.message ?: "ডাউনলোড করা যায়নি।")
            }
        }
    }
}
