/*
 * Adds one tappable card to a lazy list that leads to flashcards for the first chapter of the
 * first actionable task in the dashboard response. The class holds the response and a callback,
 * and calling the instance with a LazyListScope emits a single item. A tap hands the chapter id to
 * the callback, and that id may be null. The card's title and subtitle are fixed strings and show
 * none of the task's own data.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.ui.theme.T20Amber

/**
 * Actionable task item of the study tracker list; opens the flashcards of
 * the first chapter of the first actionable task.
 */
@Suppress("FunctionName")
internal class StudyTrackerActionableTaskItem(
    private val response: TrackerDashboardResponse,
    private val onOpenFlashcards: (chapterId: Int?) -> Unit,
) {

    /**
     * As an operator invoke, callers can write StudyTrackerActionableTaskItem(response, cb)(this)
     * inside a LazyColumn builder, and each call adds exactly one item.
     */
    operator fun invoke(items: androidx.compose.foundation.lazy.LazyListScope) {
        items.item {
            // firstOrNull turns an empty task list into null instead of throwing.
            val actionableTask = response.actionableTasks.firstOrNull()
            // If there is no task, or its chapters are null or empty, this chain yields null, and
            // the click below still fires with null, so the callback must accept a missing
            // chapter.
            val firstChapterId = actionableTask?.chapters?.firstOrNull()?.chapterId
            // The id is read while the item composes, so the click uses the value from the
            // response this item was built with.
            OutlinedCard(
                onClick = { onOpenFlashcards(firstChapterId) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.2.dp, T20Amber.copy(alpha = 0.55f)),
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A 44dp rounded tile tinted with the accent at 18% alpha holds a 24dp
                        // icon; with a null contentDescription, accessibility services skip the
                        // icon.
                        Box(
                            modifier = Modifier.size(44.dp).clip(RoundedCornerShape(12.dp))
                                .background(T20Amber.copy(alpha = 0.18f)),
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.Default.PlayArrow, contentDescription = null, tint = T20Amber, modifier = Modifier.size(24.dp)) }
                        Spacer(Modifier.width(14.dp))
                        // weight(1f) gives the text column all width left over after the tile and
                        // spacer, which keeps the chevron at the right edge.
                        Column(Modifier.weight(1f)) {
                            // maxLines 2 with an ellipsis caps the title height so the card stays
                            // a steady size.
                            Text("Study task", style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Text(
                                "View study plan",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // The chevron has no content description either; the whole card is the
                        // click target.
                        Icon(Icons.Default.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}
