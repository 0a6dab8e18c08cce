/*
 * Renders one card in a lazy list of admin conversations. The item is looked up by index in the
 * shared items list and treated as a T20AiAdminConvSummaryDto. Tapping the card writes that
 * conversation's id into the shared activeAdminConvId state, which is the only state this class
 * changes; whatever reads that state reacts to the selection. The top row holds the student name
 * and up to three pill badges, and the bottom row holds the last preview and its time. A positive
 * pendingApprovalsCount both turns the border amber and adds a count badge.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import xyz.syrenix.app.data.remote.T20AiAdminConvSummaryDto
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Rose

/** Card for one admin conversation; an amber border marks pending approvals. */
internal class AdminConvItemContent(private val items: List<Any?>, private val activeAdminConvId: MutableState<Int?>) {
    /**
     * The operator takes the (LazyItemScope, Int) pair that a lazy list item content lambda
     * receives, so an instance can be passed in that lambda's place.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast is unchecked. Every entry in items must be a T20AiAdminConvSummaryDto, and
        // index must be inside the list, or this throws during composition.
        val conv = items[index] as T20AiAdminConvSummaryDto
        // The border is 1dp wide. For example, a count of 3 gives T20Amber, and a count of 0 gives
        // the theme outline color at 25% alpha.
        Card(
            onClick = { activeAdminConvId.value = conv.id },
            shape = RoundedCornerShape(16.dp),
            border = BorderStroke(1.dp, if (conv.pendingApprovalsCount > 0) T20Amber else MaterialTheme.colorScheme.outline.copy(alpha = 0.25f)),
        ) {
            Column(
                modifier = Modifier
                    .padding(12.dp)
                    .semantics { contentDescription = "চ্যাট ${conv.publicCode}" },
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f, fill = false) lets a long name shrink and ellipsize to leave
                        // room for the badges. A short name does not stretch, so SpaceBetween
                        // still pushes the badges to the end.
                        Text(text = conv.studentName, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                        // The badges sit 6dp apart in a fixed order: pending count, public code,
                        // then the hidden marker.
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Only a count above zero adds this badge. Zero or negative counts
                            // show nothing here, which matches the border rule.
                            if (conv.pendingApprovalsCount > 0) {
                                Box(
                                    modifier = Modifier
                                        .background(T20Amber.copy(alpha = 0.14f), CircleShape)
                                        .padding(horizontal = 8.dp, vertical = 3.dp),
                                    contentAlignment = Alignment.Center,
                                ) { Text("খুঁজা লাগবে • ${conv.pendingApprovalsCount}", color = T20Amber, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1) }
                            }
                            // The public code badge is always shown, in monospace, on a fixed ARGB
                            // color at 12% alpha.
                            Box(
                                modifier = Modifier
                                    .background(Color(0xFF2563EB).copy(alpha = 0.12f), CircleShape)
                                    .padding(horizontal = 8.dp, vertical = 3.dp),
                                contentAlignment = Alignment.Center,
                            ) { Text(text = conv.publicCode, color = Color(0xFF93C5FD), fontFamily = FontFamily.Monospace, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1) }
                            // The rose badge appears only when isHidden is true, and its label is
                            // fixed.
                            if (conv.isHidden) {
                                Box(
                                    modifier = Modifier
                                        .background(T20Rose.copy(alpha = 0.14f), CircleShape)
                                        .padding(horizontal = 8.dp, vertical = 3.dp),
                                    contentAlignment = Alignment.Center,
                                ) { Text("System Hidden", color = T20Rose, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1) }
                            }
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A blank preview shows a placeholder. The same weight(1f, fill = false)
                        // keeps the time visible when the preview is long.
                        Text(text = conv.lastPreview.ifBlank { "মেসেজ নেই" }, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f), maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                        // The string template turns whatever formatTime returns into text. This
                        // line has no weight, so Row measures it before the weighted preview.
                        Text("${formatTime(conv.lastMessageAt)}", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}
