/*
 * Same flow as file picking, but for images: a successful copy replaces the pending attachment,
 * while a null copy shows an image-specific error snackbar and changes nothing.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun pickImageAttachment(
    context: Context,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
    pendingAttachment: MutableState<PickedAttachment?>,
) {
    val saved = copyUriToPersistentQueueFile(context, uri)
    if (saved != null) {
        pendingAttachment.value = saved
    } else {
        snackbarHostState.showSnackbar("ছবি লোড করা যায়নি।")
    }
}
