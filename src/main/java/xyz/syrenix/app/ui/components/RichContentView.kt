/*
 * Turns an HTML string into Compose UI. parseRichBlocks splits the markup into a list of RichBlock
 * values, and RichContentView draws each one as styled Text, a bordered table, an image or a
 * canvas-drawn SVG. Text blocks and table cells both go through htmlToAnnotatedString, which walks
 * jsoup nodes recursively and maps inline tags to SpanStyles. Images are either decoded in place
 * from data: URIs or loaded through Coil. SVG markup, including SVG data URIs, is read once into a
 * list of SvgOp draw operations, which the Canvas replays under a viewBox-to-pixels transform.
 */
package xyz.syrenix.app.ui.components

import android.graphics.BitmapFactory
import android.graphics.Paint
import android.util.Base64
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.parser.Parser

/**
 * The app's HTML renderer: the markup is split into RichBlocks (text, table, image, SVG) and each
 * is drawn with Compose. fontSize is the body size in sp; headings are 2sp larger, table cells 1sp
 * smaller.
 */
@Composable
fun RichContentView(
    html: String,
    fontSize: Float,
    modifier: Modifier = Modifier
) {
    // Keyed on html, so the markup is parsed again only when the string itself changes, not on
    // each recomposition or fontSize change.
    val blocks = remember(html) { parseRichBlocks(html) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Line height is always taken from the body size, headings included. Example: with
        // fontSize 16, a heading is 18sp and body text 16sp, and both get a 23.2sp line height.
        blocks.forEach { block ->
            when (block) {
                is RichBlock.TextBlock -> Text(
                    text = remember(block) { htmlToAnnotatedString(block.html) },
                    fontSize = (if (block.isHeading) fontSize + 2f else fontSize).sp,
                    fontWeight = if (block.isHeading) FontWeight.Bold else null,
                    lineHeight = (fontSize * 1.45f).sp,
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = true))
                )
                is RichBlock.TableBlock -> RichTable(block, fontSize)
                is RichBlock.ImageBlock -> RichImage(block.url)
                is RichBlock.SvgBlock -> RichSvg(block.svgXml)
            }
        }
    }
}

/**
 * Each of these tags ends the current text run and becomes its own RichBlock. They are also joined
 * into the selector "table,img,svg" to ask whether an element contains any of them.
 */
private val mediaTags = setOf("table", "img", "svg")
/**
 * A heading element becomes a bold text block only when it holds no media tag, because the
 * containment check in parseRichBlocks comes first.
 */
private val headingTags = setOf("h1", "h2", "h3", "h4", "h5", "h6")

/**
 * Inline markup between media is gathered into one text block; a block element (paragraph, list,
 * div) becomes its own text block unless it holds a table, image or SVG, which are lifted out in
 * document order.
 */
internal fun parseRichBlocks(html: String): List<RichBlock> {
    // parseBodyFragment wraps the fragment in a full document, so walking starts from body().
    // Pretty printing is turned off so that outerHtml() copies the markup's whitespace instead of
    // reindenting it.
    val doc = Jsoup.parseBodyFragment(html)
    doc.outputSettings().prettyPrint(false)
    val blocks = mutableListOf<RichBlock>()
    // Collects the outer HTML of consecutive inline nodes until a block or media element ends the
    // run.
    val inline = StringBuilder()
    fun flush() {
        // A run is kept only if it has visible text once parsed, so whitespace, comments or empty
        // tags between blocks produce no empty TextBlock. The buffer is cleared either way.
        if (Jsoup.parseBodyFragment(inline.toString()).body().text().isNotBlank()) {
            blocks += RichBlock.TextBlock(inline.toString())
        }
        inline.setLength(0)
    }
    fun walk(parent: Element) {
        for (node in parent.childNodes()) {
            // Text, comment and other non-element nodes are copied into the current inline run
            // unchanged.
            if (node !is Element) {
                inline.append(node.outerHtml())
                continue
            }
            val tag = node.normalName()
            when {
                // Pending inline text is flushed before each media block, so the output keeps
                // document order.
                tag == "table" -> { flush(); blocks += tableBlock(node) }
                tag == "img" -> {
                    flush()
                    val src = node.attr("src").trim()
                    // An img whose src is missing or only whitespace still ends the text run but
                    // adds no block.
                    if (src.isNotEmpty()) blocks += RichBlock.ImageBlock(src)
                }
                tag == "svg" -> { flush(); blocks += RichBlock.SvgBlock(node.outerHtml()) }
                // Any other element that contains a table, img or svg is not kept as a unit. Its
                // own tag is dropped and its children are walked at this level, with flushes on
                // both sides, so its text forms separate blocks around the media. Because this
                // case comes before the heading case, a heading that holds an image loses its
                // heading style.
                node.select(mediaTags.joinToString(",")).isNotEmpty() -> { flush(); walk(node); flush() }
                // A heading keeps only its inner HTML; its boldness and larger size come from
                // isHeading, not from the tag.
                tag in headingTags -> { flush(); blocks += RichBlock.TextBlock(node.html(), isHeading = true) }
                // Other block elements become one text block each. They keep their own tag so
                // htmlToAnnotatedString can still add line breaks and list markers.
                node.isBlock -> { flush(); inline.append(node.outerHtml()); flush() }
                else -> inline.append(node.outerHtml())
            }
        }
    }
    walk(doc.body())
    // This last flush emits any inline text that follows the final block or media element.
    flush()
    return blocks
}

/** The first row is the header when it sits in thead or holds only th cells. */
private fun tableBlock(table: Element): RichBlock.TableBlock {
    // Every tr under the table, nested tables' rows included, keeps only its td and th children.
    // Rows can therefore differ in length, and RichTable pads the short ones.
    val rows = table.select("tr").map { tr -> tr.children().filter { it.normalName() == "td" || it.normalName() == "th" } }
    val first = rows.firstOrNull()
    // The header test looks at the first cell's grandparent, which is thead for a cell in thead >
    // tr. Example: a first row of two th cells counts as the header even inside tbody, while a row
    // mixing th and td in tbody does not.
    val firstIsHeader = first != null && first.isNotEmpty() &&
        (first.first().parent()?.parent()?.normalName() == "thead" || first.all { it.normalName() == "th" })
    val headers = if (firstIsHeader) first!!.map { it.html() } else emptyList()
    // Cells are kept as inner HTML, so inline formatting survives into RichTableRow's
    // htmlToAnnotatedString call.
    return RichBlock.TableBlock(headers, rows.drop(if (firstIsHeader) 1 else 0).map { row -> row.map { it.html() } })
}

/** Inline HTML to styled text: bold, italic, underline, strike, sub/superscript, code, line breaks, lists. */
internal fun htmlToAnnotatedString(html: String): AnnotatedString {
    val body = Jsoup.parseBodyFragment(html).body()
    val built = buildAnnotatedString { body.childNodes().forEach { appendHtmlNode(it) } }
    // start counts the leading whitespace characters and end is the length without trailing ones;
    // subSequence keeps the span styles inside that range. Example: a built text of "\nHello\n"
    // gives start 1, end 6 and the result "Hello". An all-whitespace text gives start ≥ end and an
    // empty string.
    val end = built.text.trimEnd().length
    val start = built.text.length - built.text.trimStart().length
    return if (start < end) built.subSequence(start, end) else AnnotatedString("")
}

private fun AnnotatedString.Builder.appendHtmlNode(node: Node) {
    if (node is TextNode) {
        val text = node.text()
        // Whitespace runs collapse to one space, and none is added at the start of a line.
        append(if (length == 0 || toString().endsWith("\n")) text.trimStart() else text)
        return
    }
    // Comments and other non-element nodes add nothing.
    if (node !is Element) return
    val tag = node.normalName()
    // br adds a line break and has no children to walk.
    if (tag == "br") {
        append('\n')
        return
    }
    val block = node.isBlock
    // A block element starts on a new line unless the text is empty or already ends with one, so
    // nested blocks do not stack blank lines.
    if (block && length > 0 && !toString().endsWith("\n")) append('\n')
    if (tag == "li") {
        val list = node.parent()
        // A list item gets a marker before its content. Inside an ol the marker is the item's
        // index among its parent's element children plus one, so the third child gives "3. ";
        // anywhere else it is a bullet.
        append(if (list?.normalName() == "ol") "${node.elementSiblingIndex() + 1}. " else "• ")
    }
    // Each tag maps to at most one SpanStyle, and sub and sup also shrink to 0.75 of the
    // surrounding size. Unlisted tags such as span or a add no style, but their children are still
    // rendered.
    val style = when (tag) {
        "b", "strong" -> SpanStyle(fontWeight = FontWeight.Bold)
        "i", "em" -> SpanStyle(fontStyle = FontStyle.Italic)
        "u", "ins" -> SpanStyle(textDecoration = TextDecoration.Underline)
        "s", "strike", "del" -> SpanStyle(textDecoration = TextDecoration.LineThrough)
        "sub" -> SpanStyle(baselineShift = BaselineShift.Subscript, fontSize = 0.75.em)
        "sup" -> SpanStyle(baselineShift = BaselineShift.Superscript, fontSize = 0.75.em)
        "code" -> SpanStyle(fontFamily = FontFamily.Monospace)
        else -> null
    }
    // withStyle pushes the style, renders the children recursively and then pops it, so nested
    // tags such as <b><i>x</i></b> combine their styles on the same text.
    if (style != null) {
        withStyle(style) { node.childNodes().forEach { appendHtmlNode(it) } }
    } else {
        node.childNodes().forEach { appendHtmlNode(it) }
    }
    // A block element also ends with a line break. The next block's leading check sees it, so only
    // one newline separates consecutive blocks.
    if (block && !toString().endsWith("\n")) append('\n')
}

@Composable
private fun RichTable(block: RichBlock.TableBlock, fontSize: Float) {
    // The column count is the widest of the header and every body row. Example: a 2-cell header
    // with rows of 3 and 1 cells gives 3 columns. A table with no cells at all draws nothing.
    val columns = maxOf(block.headers.size, block.rows.maxOfOrNull { it.size } ?: 0)
    if (columns == 0) return
    val shape = RoundedCornerShape(8.dp)
    // clip keeps the header's background inside the rounded outer border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(1.dp, MaterialTheme.colorScheme.outline, shape)
    ) {
        if (block.headers.isNotEmpty()) RichTableRow(block.headers, columns, fontSize, header = true)
        block.rows.forEach { RichTableRow(it, columns, fontSize, header = false) }
    }
}

@Composable
private fun RichTableRow(cells: List<String>, columns: Int, fontSize: Float, header: Boolean) {
    val outline = MaterialTheme.colorScheme.outline
    // height(IntrinsicSize.Min), together with each cell's fillMaxHeight, makes every cell in a
    // row as tall as the tallest one, so the cell borders line up as a grid.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(if (header) MaterialTheme.colorScheme.surfaceVariant else Color.Transparent)
    ) {
        for (i in 0 until columns) {
            // Rows shorter than columns are padded with empty cells so each row has the same
            // number of bordered slots. weight(1f) gives every column an equal share of the width.
            val cell = cells.getOrNull(i).orEmpty()
            // Each cell's styled text is remembered by its HTML and drawn 1sp smaller than the
            // body size, in bold for the header row.
            Text(
                text = remember(cell) { htmlToAnnotatedString(cell) },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .border(0.5.dp, outline)
                    .padding(horizontal = 6.dp, vertical = 5.dp),
                fontSize = (fontSize - 1f).sp,
                fontWeight = if (header) FontWeight.Bold else null
            )
        }
    }
}

/** A data: URI is decoded here (an SVG one goes to RichSvg); any other address loads through Coil. */
@Composable
private fun RichImage(url: String) {
    // Both loading paths share this modifier: full width, at most 360dp high, with Fit scaling so
    // the whole picture shows inside that box.
    val imageModifier = Modifier
        .fillMaxWidth()
        .heightIn(max = 360.dp)
        .clip(RoundedCornerShape(10.dp))
    if (!url.startsWith("data:", ignoreCase = true)) {
        AsyncImage(model = url, contentDescription = "ছবি", modifier = imageModifier, contentScale = ContentScale.Fit)
        return
    }
    // For a data URI, the part before the first comma holds the media type and encoding, for
    // example "data:image/png;base64", and the part after it is the payload.
    val header = url.substringBefore(',')
    val bytes = remember(url) {
        val payload = url.substringAfter(',', "")
        runCatching {
            // A ;base64 header decodes the payload as Base64; anything else is treated as
            // percent-encoded text. A decoding exception yields null bytes, and then nothing is
            // drawn.
            if (header.endsWith(";base64", ignoreCase = true)) Base64.decode(payload, Base64.DEFAULT)
            else java.net.URLDecoder.decode(payload, "UTF-8").toByteArray()
        }.getOrNull()
    } ?: return
    // An SVG data URI, such as one typed image/svg+xml, is turned into a string and handed to
    // RichSvg, since BitmapFactory does not decode vector markup.
    if (header.contains("svg", ignoreCase = true)) {
        RichSvg(String(bytes))
        return
    }
    // decodeByteArray returns null for bytes it cannot read as an image, and nothing is drawn
    // then.
    val bitmap = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() } ?: return
    Image(bitmap = bitmap, contentDescription = "ছবি", modifier = imageModifier, contentScale = ContentScale.Fit)
}

/**
 * Draws an SVG's basic shapes (path, rect, circle, ellipse, line, polyline, polygon) and its text,
 * scaled from the viewBox to the width. fill and stroke are read from the element or its parents,
 * as attributes or in style; transforms, gradients and CSS classes are not applied.
 */
@Composable
private fun RichSvg(svgXml: String) {
    // Parsed with jsoup's XML parser. If the markup holds no svg element, nothing is drawn.
    val svg = remember(svgXml) { Jsoup.parse(svgXml, "", Parser.xmlParser()).selectFirst("svg") } ?: return
    val box = remember(svg) {
        // The viewBox gives the drawing's coordinate box: "0 0 200 100" becomes Rect(0, 0, 200,
        // 100). Without four numbers and a positive width and height, the width and height
        // attributes are used instead, with units dropped by svgNumber, and otherwise 300 by 150.
        val vb = svg.attr("viewBox").trim().split(Regex("[\\s,]+")).mapNotNull { it.toFloatOrNull() }
        if (vb.size == 4 && vb[2] > 0f && vb[3] > 0f) Rect(vb[0], vb[1], vb[0] + vb[2], vb[1] + vb[3])
        else Rect(0f, 0f, svgNumber(svg.attr("width")) ?: 300f, svgNumber(svg.attr("height")) ?: 150f)
    }
    // Diagrams are drawn in SVG's own default black on white, so they read the same in dark mode.
    val ink = Color.Black
    // The shapes and texts are read from the SVG once; each draw only replays them.
    val ops = remember(svg) {
        // Content under defs is not rendered on its own in SVG, so it is skipped here. Elements
        // that are neither text nor a known shape, such as svg and g, yield no op.
        svg.allElements.filter { el -> el.parents().none { it.normalName() == "defs" } }.mapNotNull { svgOp(it, ink) }
    }
    // The canvas is never wider than the viewBox width in dp and keeps the viewBox's aspect ratio.
    // A 200×100 box therefore shows at most 200dp wide and half as tall.
    Canvas(
        modifier = Modifier
            .widthIn(max = box.width.dp)
            .fillMaxWidth()
            .aspectRatio(box.width / box.height)
            .background(Color.White)
    ) {
        // One uniform scale maps viewBox units to pixels; a canvas 400px wide over a 200-unit box
        // gives scale 2. The translate comes after the scale, so it is in viewBox units and moves
        // the box's top-left corner to the canvas origin.
        val scale = size.width / box.width
        withTransform({
            scale(scale, scale, pivot = Offset.Zero)
            translate(-box.left, -box.top)
        }) {
            // Ops are drawn in document order, so later elements paint over earlier ones. Text
            // goes through the platform canvas with its android Paint, which also picks up the
            // transform. Shapes draw their fill before their stroke so the stroke stays on top.
            for (op in ops) when (op) {
                is SvgOp.Text -> drawIntoCanvas { it.nativeCanvas.drawText(op.text, op.x, op.y, op.paint) }
                is SvgOp.Shape -> {
                    if (op.fill != null) drawPath(op.path, op.fill)
                    if (op.stroke != null) drawPath(op.path, op.stroke, style = Stroke(width = op.strokeWidth))
                }
            }
        }
    }
}

/** One drawable element of an SVG: a text with its paint, or a shape with its fill and stroke. */
private sealed interface SvgOp {
    class Text(val text: String, val x: Float, val y: Float, val paint: Paint) : SvgOp
    class Shape(val path: Path, val fill: Color?, val stroke: Color?, val strokeWidth: Float) : SvgOp
}

/** The element as drawn: its text, or its shape (a line is never filled); null when it is neither. */
private fun svgOp(el: Element, ink: Color): SvgOp? {
    val tag = el.normalName()
    // fill is read before the tag is checked because both text and shapes use it. When no element
    // up the chain sets it, it is black, as in SVG's default.
    val fill = svgColor(el.svgStyle("fill") ?: "black", ink)
    if (tag == "text") {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // A fill of none still leaves text visible, drawn in ink.
            color = (fill ?: ink).toArgb()
            // font-size goes through svgNumber, so "14px" gives 14. It is in viewBox units because
            // the canvas is scaled at draw time.
            textSize = svgNumber(el.svgStyle("font-size")) ?: 16f
            textAlign = when (el.svgStyle("text-anchor")) {
                "middle" -> Paint.Align.CENTER
                "end" -> Paint.Align.RIGHT
                else -> Paint.Align.LEFT
            }
        }
        // el.text() joins the text of all descendants, tspans included, and the whole string is
        // drawn at the text element's own x and y.
        return SvgOp.Text(el.text(), svgNumber(el.attr("x")) ?: 0f, svgNumber(el.attr("y")) ?: 0f, paint)
    }
    val path = svgShapePath(el, tag) ?: return null
    // Unlike fill, stroke defaults to none, so a shape with no stroke set is only filled.
    val stroke = svgColor(el.svgStyle("stroke") ?: "none", ink)
    return SvgOp.Shape(path, fill.takeIf { tag != "line" }, stroke, svgNumber(el.svgStyle("stroke-width")) ?: 1f)
}

private fun svgShapePath(el: Element, tag: String): Path? {
    // Missing or unreadable geometry attributes count as 0.
    fun n(name: String) = svgNumber(el.attr(name)) ?: 0f
    // A path's d string is parsed by Compose's PathParser. A blank or malformed d gives null, so
    // that element is skipped.
    return when (tag) {
        "path" -> el.attr("d").takeIf { it.isNotBlank() }?.let { runCatching { PathParser().parsePathString(it).toPath() }.getOrNull() }
        "rect" -> Path().apply {
            val r = Rect(n("x"), n("y"), n("x") + n("width"), n("y") + n("height"))
            // rx falls back to ry, and that single radius is used on both axes of every corner.
            val rx = svgNumber(el.attr("rx")) ?: svgNumber(el.attr("ry")) ?: 0f
            if (rx > 0f) addRoundRect(RoundRect(r, CornerRadius(rx))) else addRect(r)
        }
        "circle" -> Path().apply { addOval(Rect(Offset(n("cx"), n("cy")), n("r"))) }
        "ellipse" -> Path().apply { addOval(Rect(n("cx") - n("rx"), n("cy") - n("ry"), n("cx") + n("rx"), n("cy") + n("ry"))) }
        "line" -> Path().apply { moveTo(n("x1"), n("y1")); lineTo(n("x2"), n("y2")) }
        "polyline", "polygon" -> {
            // points is a flat list of numbers split on spaces and commas. Fewer than 4 numbers,
            // which is two points, gives no path.
            val pts = el.attr("points").trim().split(Regex("[\\s,]+")).mapNotNull { it.toFloatOrNull() }
            if (pts.size < 4) null else Path().apply {
                moveTo(pts[0], pts[1])
                // The loop bound pts.size - 1 stops at the last complete pair, so an odd trailing
                // number is ignored. Example: 5 numbers draw only from (pts[0], pts[1]) to
                // (pts[2], pts[3]).
                for (i in 2 until pts.size - 1 step 2) lineTo(pts[i], pts[i + 1])
                // A polygon closes back to its first point; a polyline stays open.
                if (tag == "polygon") close()
            }
        }
        else -> null
    }
}

/** A presentation value from the element's style or attribute, else from its nearest parent that has one. */
private fun Element.svgStyle(name: String): String? {
    // Walks from the element up through its ancestors, and on each one a style declaration wins
    // over the attribute of the same name. Example: for <g fill="red"><rect/></g>, the rect's fill
    // is "red".
    var el: Element? = this
    while (el != null) {
        // style is split on ';' and each part once on ':', so a value containing a colon stays
        // whole. The property name is compared without regard to case.
        val fromStyle = el.attr("style").split(';')
            .map { it.split(':', limit = 2) }
            .firstOrNull { it.size == 2 && it[0].trim().equals(name, ignoreCase = true) }
            ?.get(1)?.trim()
        val value = fromStyle ?: el.attr(name).trim().takeIf { it.isNotEmpty() }
        if (value != null) return value
        el = el.parent()
    }
    return null
}

/**
 * Reads the leading number and ignores any unit after it: "12px" gives 12 and "-1.5em" gives -1.5.
 * Text with no leading number, or a null value, gives null.
 */
private fun svgNumber(value: String?): Float? =
    value?.trim()?.let { Regex("^-?[0-9]*\\.?[0-9]+").find(it)?.value?.toFloatOrNull() }

private fun svgColor(value: String, ink: Color): Color? {
    val v = value.trim()
    // Any colour that parseColor rejects, such as rgb() notation, falls back to ink rather than
    // being dropped.
    return when {
        // none and transparent mean no paint, so that fill or stroke is skipped.
        v.equals("none", ignoreCase = true) || v.equals("transparent", ignoreCase = true) -> null
        v.equals("currentColor", ignoreCase = true) -> ink
        // Three-digit shorthand is expanded by doubling each digit before parsing, so "#f80"
        // becomes "#ff8800".
        v.length == 4 && v.startsWith("#") -> runCatching {
            Color(android.graphics.Color.parseColor("#" + v.drop(1).map { "$it$it" }.joinToString("")))
        }.getOrDefault(ink)
        else -> runCatching { Color(android.graphics.Color.parseColor(v)) }.getOrDefault(ink)
    }
}
