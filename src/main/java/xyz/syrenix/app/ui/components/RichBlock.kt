/*
 * Represents content as a closed set of block kinds (text with a heading flag, SVG markup, a
 * header-and-rows table, or an image URL), so `when` checks over them can be exhaustive.
 */
package xyz.syrenix.app.ui.components

/** Structured content blocks for native Compose rendering. */
internal sealed class RichBlock {
    data class TextBlock(val html: String, val isHeading: Boolean = false) : RichBlock()
    data class SvgBlock(val svgXml: String) : RichBlock()
    /**
     * Nothing here checks that each row's cell count matches the number of headers.
     */
    data class TableBlock(val headers: List<String>, val rows: List<List<String>>) : RichBlock()
    data class ImageBlock(val url: String) : RichBlock()
}
