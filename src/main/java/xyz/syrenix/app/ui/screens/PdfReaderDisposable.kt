/*
 * Releases a PDF renderer, its file descriptor and a temporary file when the enclosing
 * DisposableEffect leaves composition. Each resource is read through its MutableState delegate at
 * dispose time, so the latest assigned values are the ones released.
 */
package xyz.syrenix.app.ui.screens

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import java.io.File

private data class PdfReaderDisposable(
    val scope: DisposableEffectScope,
    val rendererDelegate: MutableState<PdfRenderer?>,
    val pfdDelegate: MutableState<ParcelFileDescriptor?>,
    val tempFileDelegate: MutableState<File?>,
) : DisposableEffectResult {
    /**
     * The safe calls skip null states, so disposal still runs when setup stopped partway.
     */
    override fun dispose() {
        // Each resource is released independently so one failure does not skip the rest.
        runCatching { var renderer by rendererDelegate; renderer?.close() }
        runCatching { var pfd by pfdDelegate; pfd?.close() }
        runCatching { var tf by tempFileDelegate; tf?.delete() }
    }
}
