package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

// Tells the user that the voice message was cancelled.
internal suspend fun showSecondNotice(snackbarHostState: SnackbarHostState) {
    // Suspends the calling coroutine until this snackbar leaves the screen.
    snackbarHostState.showSnackbar(message = "ভয়েস বাতিল করা হয়েছে।")
}
