/*
 * Springs a drag offset Animatable back to zero with the default spring spec, so a released card
 * eases home instead of jumping.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun resetDragAnimation(dragX: Animatable<Float, AnimationVector1D>) {
    dragX.animateTo(
        targetValue = 0f,
        animationSpec = spring()
    )
}
