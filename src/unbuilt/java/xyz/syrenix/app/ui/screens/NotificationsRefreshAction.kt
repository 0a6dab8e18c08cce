/*
 * Exposes the notification refresh as an internal suspending CoroutineScope extension, forwarding
 * each argument in the same order to refresh.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.AppNotificationDto
import xyz.syrenix.app.data.remote.T20ApiService

/**
 * Both MutableState arguments are passed by reference, so any writes refresh makes to them reach
 * the caller's state.
 */
internal suspend fun CoroutineScope.refreshNotifications(
    isOnline: Boolean,
    loading: MutableState<Boolean>,
    api: T20ApiService,
    prefsState: UserPrefsState,
    context: Context,
    items: MutableState<List<AppNotificationDto>>
) = refresh(isOnline, loading, api, prefsState, context, items)
