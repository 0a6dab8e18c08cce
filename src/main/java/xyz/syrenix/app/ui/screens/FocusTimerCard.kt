/*
 * Composable card that shows the plan's focus timer summary through FocusTimerCardBody and, when
 * tapped, opens the focus timer sheet by setting the shared activeSheet state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.remote.TrackerPlanDto

@Composable
internal fun FocusTimerCard(plan: TrackerPlanDto, activeSheet: MutableState<ActiveToolSheet?>) {
    OutlinedCard(
        onClick = { activeSheet.value = ActiveToolSheet.FOCUS_TIMER },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
    ) {
        FocusTimerCardBody(plan)
    }
}
