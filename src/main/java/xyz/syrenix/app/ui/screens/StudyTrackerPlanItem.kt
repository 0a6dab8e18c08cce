/*
 * Renders one study plan as a full-width outlined card whose body comes from PlanCardContent.
 * Tapping the card sets the shared activeSheet state to the focus-timer sheet, so the plan card
 * and whatever holds that state communicate through it.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.TrackerPlanDto

internal class StudyTrackerPlanItem(
    private val activeSheet: MutableState<ActiveToolSheet?>,
    private val plan: TrackerPlanDto,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        OutlinedCard(
            onClick = remember { { activeSheet.value = ActiveToolSheet.FOCUS_TIMER } },
            shape = RoundedCornerShape(18.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            modifier = Modifier.fillMaxWidth(),
        ) {
            PlanCardContent(plan = plan)
        }
    }
}
