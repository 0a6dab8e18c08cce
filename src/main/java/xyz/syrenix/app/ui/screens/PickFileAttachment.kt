/*
 * Copies the picked file into persistent storage and makes the copy the pending attachment, or
 * shows an error snackbar when the copy yields null.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun pickFileAttachment(
    context: Context,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
    pendingAttachment: MutableState<PickedAttachment?>,
) {
    val saved = copyUriToPersistentQueueFile(context, uri)
    if (saved != null) {
        pendingAttachment.value = saved
    } else {
        // Suspends until the snackbar is dismissed, and the existing pending attachment stays
        // unchanged.
        snackbarHostState.showSnackbar("ফাইল লোড করা যায়নি।")
    }
}
