/*
 * Renders one PDF page to a 1200-pixel-wide bitmap and, for any non-zero theme, redraws it through
 * a color filter. Any failure yields null.
 */
package xyz.syrenix.app.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.pdf.PdfRenderer
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

internal fun renderPdfPage(renderer: PdfRenderer, index: Int, readTheme: Int): Bitmap? {
    // Locking on the renderer serializes page access, since a PdfRenderer allows only one open
    // page at a time.
    return synchronized(renderer) {
        runCatching {
            renderer.openPage(index).use { page ->
                val renderWidth = 1200
                // The height keeps the page aspect ratio and is clamped to 400..2600; a 612x792
                // page gives 1200/612*792 ≈ 1552. coerceAtLeast(1) avoids dividing by a zero
                // width.
                val renderHeight = (renderWidth.toFloat() / page.width.coerceAtLeast(1) * page.height).toInt().coerceIn(400, 2600)
                val sourceBitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888)
                // -1 is opaque white, so transparent areas of the page come out white.
                Canvas(sourceBitmap).drawColor(-1)
                page.render(sourceBitmap, null, null, 1)

                if (readTheme == 0) {
                    sourceBitmap
                } else {
                    val targetBitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(targetBitmap)
                    // Theme 2 inverts the page; any other theme applies a warm tint
                    val paint = Paint().apply {
                        // In theme 2 each channel becomes 245 minus its value, so white turns to 0
                        // and black to 245. The warm matrix turns white into about (252, 238,
                        // 204).
                        colorFilter = ColorMatrixColorFilter(when (readTheme) {
                            2 -> ColorMatrix(floatArrayOf(-1f, 0f, 0f, 0f, 245f, 0f, -1f, 0f, 0f, 245f, 0f, 0f, -1f, 0f, 245f, 0f, 0f, 0f, 1f, 0f))
                            else -> ColorMatrix(floatArrayOf(0.96f, 0f, 0f, 0f, 8f, 0f, 0.92f, 0f, 0f, 4f, 0f, 0f, 0.80f, 0f, 0f, 0f, 0f, 0f, 1f, 0f))
                        })
                    }
                    canvas.drawBitmap(sourceBitmap, 0f, 0f, paint)
                    // The unfiltered source is recycled once it has been copied, so only the
                    // returned bitmap stays alive.
                    sourceBitmap.recycle()
                    targetBitmap
                }
            }
        }.getOrNull()
    }
}
