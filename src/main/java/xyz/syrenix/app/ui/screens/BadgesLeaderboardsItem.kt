/*
 * Composable that hands the dashboard's badges and the current leaderboards value, which may still
 * be null, to BadgesAndLeaderboardsSection.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerLeaderboardsResponse

@Composable
internal fun BadgesLeaderboardsItem(
    data: TrackerDashboardResponse,
    leaderboards: MutableState<TrackerLeaderboardsResponse?>
) {
    BadgesAndLeaderboardsSection(data.badges, leaderboards.value)
}
