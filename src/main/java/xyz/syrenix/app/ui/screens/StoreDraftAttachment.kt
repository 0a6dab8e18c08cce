package xyz.syrenix.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

// Copies the picked file into persistent storage and attaches it to the draft being edited;
// a failed copy leaves the current attachment unchanged.
internal suspend fun storeDraftAttachment(
    context: Context,
    uri: Uri,
    editDraftAttachment: MutableState<PickedAttachment?>,
) {
    // Unlike the pick helpers, a failed copy shows no message and the draft silently keeps its old
    // attachment.
    copyUriToPersistentQueueFile(context = context, uri = uri)
        ?.let { saved -> editDraftAttachment.value = saved }
}
