/*
 * Writes each URL it receives into the shared fullScreenImageUrl state, replacing any URL stored
 * there.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Image-tap setter — `fullScreenImageUrl.value = url`. */
internal class FullScreenImageSetter(
    private val fullScreenImageUrl: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(url: String) {
        fullScreenImageUrl.value = url
    }
}
