/*
 * Opens one PDF in the in-app reader by writing it into the shared reader state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.remote.PdfBookDto

/** PDF টি ইন-অ্যাপ রিডারে খোলে */
class OpenReaderAction(
    private val pdf: PdfBookDto,
    private val activeReaderPdf: MutableState<PdfBookDto?>
) : () -> Unit {
    override fun invoke() {
        // Overwrites any PDF already held, so the reader shows the latest choice.
        activeReaderPdf.value = pdf
    }
}
