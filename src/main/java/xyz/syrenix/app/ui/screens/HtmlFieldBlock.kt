package xyz.syrenix.app.ui.screens

/** A chunk of content that is either plain HTML or an input field. */
internal data class HtmlFieldBlock(
    val id:          String?,
    val labelOrHtml: String,    // label text (input) or HTML content
    val isInput:     Boolean,
    val placeholder: String = "",
    val isMultiline: Boolean = false,
)
