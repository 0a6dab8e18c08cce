/*
 * Renders a warning banner inside a lazy list item, built from one tracker plan, saying the next
 * cycle is locked until the backlog days are cleared.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable

import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.ui.theme.T20Rose

internal class StudyTrackerBacklogBanner(private val plan: TrackerPlanDto) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        SoftAlertBanner(
            icon = Icons.Default.Lock,
            tint = T20Rose,
            title = "সাইকেল-${plan.currentCycleNumber + 1} লক আছে",
            body = "আগে ${plan.backlogDaysCount} দিনের ব্যাকলগ শেষ করুন। দ্রুত শেষ করতে Fast-Track চালু করুন।",
        )
    }
}
