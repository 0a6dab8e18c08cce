/*
 * Adds one amber-bordered card per live exam to a lazy list, drawing each body with
 * LiveExamCardContent. Every card calls the same onOpenLiveExams with no argument, so a tap tells
 * the caller only that some exam was tapped, not which one. It must be called from a lazy list's
 * content builder.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.LiveExamEntity
import xyz.syrenix.app.ui.theme.T20Amber

fun LazyListScope.LiveExamSection(
    items: List<LiveExamEntity>,
    onOpenLiveExams: () -> Unit,
) {
    // Rows are keyed by examId. Duplicate examIds in items would repeat a key and fail at runtime.
    items(items, key = { it.examId }) { item ->
        Card(
            onClick = onOpenLiveExams,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            shape = RoundedCornerShape(14.dp),
            border = BorderStroke(1.dp, T20Amber.copy(alpha = 0.4f)),
        ) { LiveExamCardContent(item) }
    }
}
