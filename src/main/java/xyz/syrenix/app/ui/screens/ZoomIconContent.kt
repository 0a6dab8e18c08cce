/*
 * Shows the zoom toggle icon based on the current zoom scale.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.Color

@Composable
internal fun ZoomIconContent(zoomScaleState: MutableFloatState) {
    val zoomScale = zoomScaleState.floatValue
    // A scale above 1.2 offers zoom out; 1.2 itself or anything lower, such as 1.0, offers zoom
    // in.
    Icon(if (zoomScale > 1.2f) Icons.Default.ZoomOut else Icons.Default.ZoomIn, "Zoom", tint = Color.White)
}
