package xyz.syrenix.app.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Recycles the page bitmap and clears its state when the effect leaves the composition.
 */
internal class BitmapDisposer(private val bitmapState: MutableState<Bitmap?>) : DisposableEffectResult {
    override fun dispose() {
        val oldBitmap = bitmapState.value
        if (oldBitmap != null) {
            oldBitmap.recycle()
        }
        // Clearing after recycling stops anything from drawing the recycled bitmap.
        bitmapState.value = null
    }
}
