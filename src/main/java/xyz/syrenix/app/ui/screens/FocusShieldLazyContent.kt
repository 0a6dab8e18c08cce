/*
 * Builds the focus shield screen as one scrolling list of up to five cards. A permission warning
 * comes first, and only while usage access or overlay permission is missing. The status, usage,
 * help and sync cards always follow. Shared screen state arrives from the caller as MutableState
 * holders. Cards that edit state get the holders themselves, and their writes trigger
 * recomposition here. The help and sync cards get plain snapshots instead, and the help card's
 * only write goes back through a callback that sets the disclosure-dialog holder.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.focus.FocusShieldConfig
import xyz.syrenix.app.focus.LocalUsageSnapshot

/**
 * Lays out the focus shield screen as one scrolling list. The help and sync cards receive plain
 * values read here; the other cards receive the holders they write back to.
 */
@Composable
internal fun FocusShieldLazyContent(
    innerPadding: PaddingValues,
    isBlockingNow: Boolean,
    configDelegate: State<FocusShieldConfig>,
    context: Context,
    scope: CoroutineScope,
    prefs: UserPrefsState,
    isOnline: Boolean,
    api: T20ApiService,
    hasUsageAccessDelegate: MutableState<Boolean>,
    hasOverlayPermDelegate: MutableState<Boolean>,
    showDisclosureDialogDelegate: MutableState<String?>,
    nowTickDelegate: MutableState<Long>,
    selectedDurationMinDelegate: MutableState<Int>,
    pinInputDelegate: MutableState<String>,
    pinErrorDelegate: MutableState<String?>,
    showPinUnlockDialogDelegate: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    usageSnapDelegate: MutableState<LocalUsageSnapshot>,
    usageRangeDaysDelegate: MutableState<Int>,
    syncingDelegate: MutableState<Boolean>,
) {
    // Scaffold padding and navigation-bar insets are applied to the list itself. The 16dp
    // contentPadding sits inside the scroll area, so the first and last cards are not flush with
    // the edges. Items are spaced 14dp apart.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .navigationBarsPadding(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // ---------- Usage access or overlay permission missing ----------
        if (hasUsageAccessDelegate.value.not() || hasOverlayPermDelegate.value.not()) {
            // The warning shows if either flag is false; for example, usage access granted with
            // the overlay denied still shows it. Because both values are read here, the item drops
            // out on recomposition once both permissions are granted.
            item {
                FocusShieldItemContent(
                    hasUsageAccess = hasUsageAccessDelegate,
                    showDisclosureDialog = showDisclosureDialogDelegate,
                    hasOverlayPerm = hasOverlayPermDelegate,
                )
            }
        }

        // FocusShieldStatusItem yields something callable, and the trailing () invokes it inside
        // this item scope.
        item {
            // Like the warning and usage cards, this one receives the MutableState holders, so it
            // can write the duration, PIN input, PIN error and unlock-dialog flag back.
            FocusShieldStatusItem(
                isBlockingNow = isBlockingNow,
                config = configDelegate,
                context = context,
                scope = scope,
                nowTick = nowTickDelegate,
                selectedDurationMin = selectedDurationMinDelegate,
                pinInput = pinInputDelegate,
                pinError = pinErrorDelegate,
                showPinUnlockDialog = showPinUnlockDialogDelegate,
                snackbarHostState = snackbarHostState,
                hasUsageAccess = hasUsageAccessDelegate,
                showDisclosureDialog = showDisclosureDialogDelegate,
                hasOverlayPerm = hasOverlayPermDelegate,
            )()
        }

        item {
            // Besides the usage snapshot and range holders, this card gets the API service, prefs,
            // the online flag and the syncing holder, so it can run work in scope and report
            // through the snackbar.
            UsageCard(
                usageSnap = usageSnapDelegate,
                prefs = prefs,
                isOnline = isOnline,
                context = context,
                scope = scope,
                api = api,
                usageRangeDays = usageRangeDaysDelegate,
                hasUsageAccess = hasUsageAccessDelegate,
                syncing = syncingDelegate,
                snackbarHostState = snackbarHostState,
            )
        }

        item {
            // The config and permission flags are read as values at composition. The
            // onShowDisclosure lambda writes the requested kind into the same disclosure holder
            // the warning and status cards receive, which lets this card reopen the dialog.
            HelpCard(
                context = context,
                config = configDelegate.value,
                hasUsageAccess = hasUsageAccessDelegate.value,
                hasOverlay = hasOverlayPermDelegate.value,
                onShowDisclosure = { kind ->
                    showDisclosureDialogDelegate.value = kind
                },
            )
        }

        item {
            // Only the current config value and context are passed, so this card re-renders when
            // configDelegate changes but cannot write state back.
            SyncCard(config = configDelegate.value, context = context)
        }
    }
}
