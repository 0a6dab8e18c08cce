/*
 * Composable that shows the cycle grid for the plan's current cycle number and records a tapped
 * day's task in shared state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.data.remote.TrackerTaskDto

@Composable
internal fun CycleGridItem(
    plan: TrackerPlanDto,
    data: TrackerDashboardResponse,
    selectedCycleDayTask: MutableState<TrackerTaskDto?>
) {
    Cycle14DayGridCard(
        currentCycleNumber = plan.currentCycleNumber,
        cycleTasks = data.cycleTasks,
        onDayTap = { selectedCycleDayTask.value = it }
    )
}
