/*
 * Renders a lazy-list item showing a rose lock banner for the plan, built from the plan's cycle
 * number and backlog day count.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.ui.theme.T20Rose

internal class StudyTrackerLockedBannerItem(
    private val plan: TrackerPlanDto,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Composable
    override operator fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        SoftAlertBanner(
            Icons.Default.Lock,
            T20Rose,
            "সাইকেল-${plan.currentCycleNumber + 1} লক আছে",
            "আগে ${plan.backlogDaysCount} দিনের ব্যাকলগ শেষ করুন। দ্রুত শেষ করতে Fast-Track চালু করুন।",
        )
    }
}
