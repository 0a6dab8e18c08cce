package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Shows the study tracker update snackbar with the synced percentage. */
internal suspend fun showSyncedPredictionSnackbar(
    snackbarHostState: SnackbarHostState,
    syncedPred: Double?,
) {
    // Locale.US keeps a '.' separator on any device locale, e.g. 72.345 gives "72.3"; null gives
    // "null".
    val pctStr = String.format(java.util.Locale.US, "%.1f", syncedPred)
    snackbarHostState.showSnackbar(
        message = "✅ স্টাডি ট্র্যাকার আপডেট হয়েছে: $pctStr%",
    )
}
