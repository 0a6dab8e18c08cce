/*
 * Shifts a drag offset Animatable by a raw drag delta at once, with no animation.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun dragDeltaSnap(dragX: Animatable<Float, AnimationVector1D>, delta: Float) {
    dragX.snapTo(dragX.value + delta)
}
