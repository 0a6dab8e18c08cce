/*
 * Draws a small status text on a PDF card. The text and colour depend on whether the file is saved
 * offline and on its access type.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.pdf.EncryptedPdfStore
import xyz.syrenix.app.data.remote.PdfBookDto
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo

/** প্রতিটি PDF কার্ডে ছোট স্ট্যাটাস লেবেল: অফলাইন / ফ্রি / প্রিমিয়াম */
@Composable
fun PdfStatusLabel(
    isSaved: Boolean,
    pdfStore: EncryptedPdfStore,
    pdf: PdfBookDto,
) {
    // Order matters: a saved premium PDF shows as offline with its stored size, not as premium.
    // Only an accessType exactly equal to "premium" gets the premium label; any other value shows
    // as free.
    val (statusText, color) = when {
        isSaved      -> "✅ অফলাইন (${pdfStore.getDownloadedSizeLabel(pdf.id)})" to T20Emerald
        pdf.accessType == "premium" -> "🔒 প্রিমিয়াম" to T20Amber
        else         -> "🆓 ফ্রি" to T20Indigo
    }
    Text(
        statusText,
        color      = color,
        fontSize   = 10.5.sp,
        fontWeight = FontWeight.ExtraBold,
        modifier   = Modifier
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}
