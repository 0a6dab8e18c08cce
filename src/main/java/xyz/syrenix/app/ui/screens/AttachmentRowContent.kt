/*
 * Shows one picked attachment as a single row: a cropped thumbnail when it is an image, otherwise
 * a tinted document icon, then its name, then a close button. The caller owns the
 * pendingAttachment state. The close button is this row's only write to it: it sets it to null
 * after trying to delete the attachment's file. The row reads nothing back from that state, so
 * what it displays depends only on the attachment passed in.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import xyz.syrenix.app.ui.theme.T20Indigo

@Composable
internal fun AttachmentRowContent(
    attachment: PickedAttachment,
    pendingAttachment: MutableState<PickedAttachment?>,
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The isImage flag picks the branch. Only images are loaded from the file through Coil and
        // cropped into a 38dp rounded square.
        if (attachment.isImage) {
            AsyncImage(
                model = attachment.file,
                contentDescription = attachment.displayName,
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
        } else {
            Icon(Icons.Default.Description, null, Modifier.size(22.dp), tint = T20Indigo)
        }
        // Weight 1f lets the name fill the space left by the icon and the button. One line with an
        // ellipsis keeps the row's height fixed when the name is long.
        Text(
            attachment.displayName,
            Modifier.weight(1f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // runCatching swallows any exception from delete, and a false return is ignored too, so
        // the state is cleared whether or not the file was removed.
        IconButton(
            onClick = {
                // Best-effort removal of the picked file before clearing the pending attachment
                runCatching { attachment.file.delete() }
                pendingAttachment.value = null
            },
            modifier = Modifier.size(28.dp)
        ) { Icon(Icons.Default.Close, null, Modifier.size(14.dp)) }
    }
}
