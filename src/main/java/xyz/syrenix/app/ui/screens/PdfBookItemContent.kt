/*
 * Renders one library row as a rounded card. It looks up the book at index, works out its
 * downloaded flag, saved progress and lock state from the shared holders, and passes these with
 * the store, API, scope and callbacks to PdfLibraryCardColumnContent. Reading the State values
 * during composition makes the row recompose when the downloaded set or progress map changes.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.pdf.EncryptedPdfStore
import xyz.syrenix.app.data.remote.PdfBookDto
import xyz.syrenix.app.data.remote.T20ApiService

@Composable
internal fun LazyItemScope.PdfBookItemContent(
    items: List<PdfBookDto>,
    index: Int,
    downloadedIdsState: State<Set<Int>>,
    progressMapState: State<Map<Int, Int>>,
    pdfStore: EncryptedPdfStore,
    coroutineScope: CoroutineScope,
    onOpenReferral: () -> Unit,
    isOnline: Boolean,
    api: T20ApiService,
    activeReaderPdfState: MutableState<PdfBookDto?>,
    snackbarHostState: SnackbarHostState,
) {
    val it = items[index]
    val downloaded = downloadedIdsState.value.contains(it.id)
    // This is null when the progress map has no entry for this book.
    val progress = progressMapState.value[it.id]
    // Premium books stay locked unless unlocked on the server or already saved offline
    val locked = it.accessType == "premium" && !it.unlocked && !downloaded
    // A book is locked only when all three hold: it is premium, not unlocked on the server, and
    // not downloaded. So a downloaded premium book with unlocked false still opens.
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.25f)),
    ) {
        // The call returns the card body, which is then invoked with the Card's ColumnScope
        // receiver.
        PdfLibraryCardColumnContent(
            progress,
            it,
            locked,
            downloaded,
            pdfStore,
            coroutineScope,
            onOpenReferral,
            isOnline,
            api,
            activeReaderPdfState,
            snackbarHostState,
        )(this)
    }
}
