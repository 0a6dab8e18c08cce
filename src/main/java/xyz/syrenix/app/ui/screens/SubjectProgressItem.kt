/*
 * Composable that shows the dashboard's subject list in SubjectProgressListCard.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.Composable

import xyz.syrenix.app.data.remote.TrackerDashboardResponse

@Composable
internal fun SubjectProgressItem(data: TrackerDashboardResponse) {
    SubjectProgressListCard(data.subjects)
}
