package xyz.syrenix.app.ui.screens

import java.io.File

/**
 * Visible only in this file; equality compares all four fields, including the file path.
 */
private data class PickedAttachment(
    val file: File,
    val displayName: String,
    val mimeType: String,
    val isImage: Boolean,
)
