package xyz.syrenix.app.ui.screens

import java.io.File

/**
 * Equality compares all four fields, including the file path.
 */
internal data class PickedAttachment(
    val file: File,
    val displayName: String,
    val mimeType: String,
    val isImage: Boolean,
)
