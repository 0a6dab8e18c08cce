/*
 * Draws the body of one routine card from a LiveExamDto as a padded column: a date badge, the
 * topic, an optional description and a summary line. The class keeps the DTO and is called like a
 * composable function through invoke. Callers build one instance per exam and invoke it from
 * inside the card's column scope.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.LiveExamDto
import xyz.syrenix.app.ui.theme.T20Indigo

/**
 * Routine card body for a [LiveExamDto] — a "📅 <live_at>" date/time
 * badge plus the topic, optional description, and a
 * marks/duration/passing-marks summary line.
 */
internal class LiveExamRoutineCardContent(
    private val dto: LiveExamDto,
) {
    /**
     * Because this is an operator invoke, an instance can be called as content(scope) from the
     * card's composable content.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // spacedBy(6.dp) puts a fixed gap between the rows that are present, so a skipped
        // description leaves no extra space.
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Live date/time badge
            Surface(shape = RoundedCornerShape(8.dp), color = T20Indigo.copy(alpha = 0.14f)) {
                // When liveAt is null, the badge shows a fixed fallback label instead of a date.
                Text(
                    "📅 ${dto.liveAt ?: "সিডিউল"}",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = T20Indigo,
                )
            }
            Text(
                dto.topic,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
            )
            // isNullOrBlank skips both null and whitespace-only descriptions, so no empty text row
            // is added.
            if (!dto.description.isNullOrBlank()) Text(dto.description, style = MaterialTheme.typography.bodySmall)
            // Joins marks, duration in minutes and passing marks on one muted line, with bullet
            // separators.
            Text(
                "${dto.marks} নম্বর • ${dto.duration} মিনিট • পাস: ${dto.passingMarks}",
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
