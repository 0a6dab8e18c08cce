/*
 * Draws the content of an attachment button inside a Row: a 16 dp attach icon, a 4 dp gap and a 12
 * sp label. The label text depends on whether editDraftAttachment holds a picked attachment, so
 * changing that state recomposes it with the other text.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.AttachmentButtonLabel(
    editDraftAttachment: MutableState<PickedAttachment?>
) {
    Icon(Icons.Default.AttachFile, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text(
        if (editDraftAttachment.value != null) "ফাইল বদলান" else "ছবি/ফাইল যুক্ত করুন",
        fontSize = 12.sp
    )
}
