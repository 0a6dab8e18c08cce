/*
 * Composable that forwards the DAO, API service and online flag unchanged to
 * GlobalTrackerRankingSection.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.Composable

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService

@Composable
internal fun GlobalRankingItem(dao: T20Dao, api: T20ApiService, isOnline: Boolean) {
    GlobalTrackerRankingSection(dao, api, isOnline)
}
