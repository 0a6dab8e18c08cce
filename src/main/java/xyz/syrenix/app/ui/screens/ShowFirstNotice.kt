package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

// Tells the user that voice recording could not be started.
internal suspend fun showFirstNotice(snackbarHostState: SnackbarHostState) {
    // showSnackbar suspends until dismissed or timed out; call from a coroutine.
    snackbarHostState.showSnackbar(message = "ভয়েস রেকর্ড শুরু করা যায়নি।")
}
