/*
 * Invoking this click handler deletes the stored offline copy of one PDF by id, then shows a
 * confirmation snackbar.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.pdf.EncryptedPdfStore
import xyz.syrenix.app.data.remote.PdfBookDto

class DeleteOfflinePdfAction(
    private val pdfStore: EncryptedPdfStore,
    private val pdf: PdfBookDto,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        pdfStore.deleteOfflinePdf(pdf.id)
        // The delete runs synchronously on the caller's thread; only the suspending snackbar call
        // is launched in the scope.
        scope.launch {
            snackbarHostState.showSnackbar("অফলাইন PDF মুছে ফেলা হয়েছে।")
        }
    }
}
