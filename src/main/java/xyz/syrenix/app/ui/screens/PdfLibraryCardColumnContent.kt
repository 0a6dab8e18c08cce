/*
 * Renders the body of one library PDF card: a cover or placeholder tile, a status badge with an
 * optional size label, the title and a class/subject subtitle, an optional download progress bar,
 * and a row of action buttons. All card state comes in through the constructor, and the class
 * draws it when it is invoked as a composable. The action row picks one of three modes: it checks
 * isSaved first, then isLocked, and otherwise shows download. Click handlers are built from
 * OpenReaderAction, DeleteOfflinePdfAction and DownloadAndOpenAction, which receive the store,
 * scope, API, snackbar host and the shared activeReaderPdf state. Button faces come from
 * PdfLibrarySingletons.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.material.icons.filled.OfflinePin
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.pdf.EncryptedPdfStore
import xyz.syrenix.app.data.remote.PdfBookDto
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.ui.theme.t20Amber
import xyz.syrenix.app.ui.theme.t20Emerald
import xyz.syrenix.app.ui.theme.t20Indigo
import xyz.syrenix.app.ui.theme.t20Rose

// Card body for one library PDF: cover, badges, title, download progress and actions.
internal class PdfLibraryCardColumnContent(
    private val dlPct: Int?,
    private val pdf: PdfBookDto,
    private val isLocked: Boolean,
    private val isSaved: Boolean,
    private val pdfStore: EncryptedPdfStore,
    private val scope: CoroutineScope,
    private val onOpenReferral: () -> Unit,
    private val isOnline: Boolean,
    private val api: T20ApiService,
    private val activeReaderPdf: MutableState<PdfBookDto?>,
    private val snackbarHostState: SnackbarHostState,
) {
    /**
     * Called as instance(columnScope) from inside a card's column; it lays out a padded column
     * with 10dp gaps between the header row, the progress block and the action row.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        val coverUrl = pdf.coverUrl
        Column(
            modifier = Modifier.padding(14.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The cover image is used only when coverUrl is non-null and not blank, so null,
                // "" or whitespace fall back to the placeholder tile; both branches use the same
                // clipped 62x80dp size, so the row keeps one height either way.
                if (coverUrl != null && !coverUrl.isBlank()) {
                    AsyncImage(coverUrl, pdf.title, modifier = Modifier.then(Modifier.size(62.dp, 80.dp)).then(Modifier.clip(RoundedCornerShape(12.dp))), contentScale = ContentScale.Crop)
                } else {
                    // The placeholder follows isLocked for both background and icon: amber with a
                    // lock for locked PDFs, rose with a PDF glyph otherwise.
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.then(Modifier.size(62.dp, 80.dp)).then(Modifier.clip(RoundedCornerShape(12.dp))).then(
                            Modifier.background(if (isLocked) t20Amber.copy(alpha = 0.16f) else t20Rose.copy(0.14f)),
                        ),
                    ) {
                        Icon(imageVector = if (isLocked) Icons.Filled.Lock else Icons.Filled.PictureAsPdf, null, modifier = Modifier.size(30.dp), tint = if (isLocked) t20Amber else t20Rose)
                    }
                }
                // weight(1f) gives the text column whatever width is left after the 62dp cover and
                // the 12dp gap, so a long title wraps and ellipsizes inside the card instead of
                // pushing past it.
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.then(Modifier.weight(1f)),
                ) {
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = if (isSaved) t20Emerald.copy(alpha = 0.15f) else if (pdf.accessType == "premium") t20Amber.copy(alpha = 0.16f) else t20Indigo.copy(alpha = 0.12f),
                            content = { PdfStatusLabel(isSaved, pdfStore, pdf) },
                        )
                        // A blank size label is skipped entirely rather than leaving an empty text
                        // slot in the badge row.
                        if (pdf.fileSizeLabel.isNotBlank()) {
                            Text(pdf.fileSizeLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, modifier = Modifier.then(Modifier.align(Alignment.CenterVertically)))
                        }
                    }
                    Text(
                        pdf.title,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // listOfNotNull drops a missing class or subject, so both present give "Class
                    // • Subject", one present gives just that name with no bullet, and both null
                    // give an empty string that the check below hides.
                    val subtitle = listOfNotNull(pdf.className, pdf.subjectName).joinToString(" \u2022 ")
                    if (subtitle.isNotBlank()) {
                        Text(
                            subtitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.5.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // The progress block exists only while dlPct is non-null, and dlPct is read as a whole
            // percent: 45 becomes progress 0.45, and the label below repeats "45%".
            if (dlPct != null) {
                Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    LinearProgressIndicator(
                        progress = { dlPct / 100f },
                        modifier = Modifier.then(Modifier.fillMaxWidth()).then(Modifier.height(6.dp)).then(Modifier.clip(RoundedCornerShape(3.dp))),
                        color = t20Emerald,
                    )
                    Text(
                        "এনক্রিপ্টেড অফলাইন সেভ হচ্ছে: $dlPct%",
                        color = t20Emerald,
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.sp,
                    )
                }
            }
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The order of these checks sets precedence: a PDF that is both saved and locked
                // shows the open/delete buttons, not the referral button.
                if (isSaved) {
                    // The open button takes the weighted width and leaves room for the icon-only
                    // delete button beside it.
                    Button(
                        onClick = OpenReaderAction(pdf, activeReaderPdf),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = t20Emerald),
                        modifier = Modifier.then(Modifier.weight(1f)),
                        content = PdfLibrarySingletons.openButtonContent,
                    )
                    // The delete button has no text; its accessible label comes from the icon's
                    // contentDescription in outlinedButtonContent.
                    OutlinedButton(
                        onClick = DeleteOfflinePdfAction(pdfStore, pdf, scope, snackbarHostState),
                        shape = RoundedCornerShape(12.dp),
                        content = PdfLibrarySingletons.outlinedButtonContent,
                    )
                } else if (isLocked) {
                    // Locked, unsaved PDFs get a full-width amber button wired straight to the
                    // caller's onOpenReferral callback.
                    Button(onClick = onOpenReferral, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = t20Amber), modifier = Modifier.then(Modifier.fillMaxWidth()), content = PdfLibrarySingletons.referralButtonContent)
                } else {
                    // enabled = dlPct == null disables the button while a progress value is shown,
                    // so the button cannot be tapped again during that time.
                    Button(onClick = DownloadAndOpenAction(isOnline, scope, snackbarHostState, pdfStore, pdf, api, activeReaderPdf), enabled = dlPct == null, shape = RoundedCornerShape(12.dp), modifier = Modifier.then(Modifier.fillMaxWidth()), content = PdfLibrarySingletons.downloadButtonContent)
                }
            }
        }
    }
}

// The action buttons' contents.
internal object PdfLibrarySingletons {
    /**
     * Kept as vals on an object, so every card reuses the same lambda instances; each face is an
     * 18dp icon followed by a 6dp spacer and a label.
     */
    val openButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.MenuBook, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("এখনই পড়ুন")
    }
    /**
     * Icon only, sized like the other faces so the outlined button matches the open button's
     * height.
     */
    val outlinedButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.DeleteForever, contentDescription = "অফলাইন মুছুন", modifier = Modifier.size(18.dp))
    }
    val referralButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Lock, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("রেফার করে প্রিমিয়াম নিন")
    }
    /**
     * Face of the full-width button that starts the offline save for unlocked, unsaved PDFs.
     */
    val downloadButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.OfflinePin, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("অফলাইন সেভ করে পড়ুন")
    }
}
