/*
 * Renders the action buttons for one live exam in an archive row, as an object called with a
 * FlowRowScope. A Results button appears only when the exam has been attempted, while the Merit
 * and Retake buttons always appear. Each button passes the exam's slug to the callback given at
 * construction, and Results also passes the topic.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.LiveExamDto

internal class LiveExamArchiveActions(
    private val dto: LiveExamDto,
    private val onOpenResult: (String, String) -> Unit,
    private val onOpenMerit: (String) -> Unit,
    private val onRetake: (String) -> Unit,
) {
    /**
     * Call order sets the on-screen order: Results (if shown), Merit, Retake. All three share a
     * 10dp corner shape and 12x6dp padding.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(p1: FlowRowScope) {
        // When hasAttempted is false, only two buttons are emitted.
        if (dto.hasAttempted) {
            Button(
                onClick = { onOpenResult(dto.slug, dto.topic) },
                shape = RoundedCornerShape(10.dp),
                contentPadding = PaddingValues(12.dp, 6.dp),
                content = LiveExamFullScreenResultsButtonLabel.lambda,
            )
        }
        FilledTonalButton(
            onClick = { onOpenMerit(dto.slug) },
            shape = RoundedCornerShape(10.dp),
            contentPadding = PaddingValues(12.dp, 6.dp),
            content = LiveExamFullScreenMeritButtonLabel.lambda,
        )
        OutlinedButton(
            onClick = { onRetake(dto.slug) },
            shape = RoundedCornerShape(10.dp),
            contentPadding = PaddingValues(12.dp, 6.dp),
            content = LiveExamFullScreenRetakeButtonLabel.lambda,
        )
    }
}
