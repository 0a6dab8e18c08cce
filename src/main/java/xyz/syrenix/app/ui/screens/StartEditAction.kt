/*
 * Puts one draft into editing state and fills the edit form from it, copying its body while
 * clearing the note and attachment so nothing from an earlier edit carries over.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState

import xyz.syrenix.app.data.remote.T20AiMessageDto

/** Starts editing a pending draft and resets the edit fields. */
internal class StartEditAction(
    private val msg: T20AiMessageDto,
    private val editingDraft: MutableState<T20AiMessageDto?>,
    private val editDraftBody: MutableState<String>,
    private val editDraftNote: MutableState<String>,
    private val editDraftAttachment: MutableState<PickedAttachment?>
) : () -> Unit {
    override fun invoke() {
        editingDraft.value = msg
        // A null body becomes an empty string.
        editDraftBody.value = msg.body ?: ""
        editDraftNote.value = ""
        editDraftAttachment.value = null
    }
}
