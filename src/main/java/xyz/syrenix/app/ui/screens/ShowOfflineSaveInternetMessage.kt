/*
 * Suspends until the fixed offline-save message on the given snackbar host is dismissed or times
 * out.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showOfflineSaveInternetMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("অফলাইন সেভ করতে ইন্টারনেট চালু করুন।")
}
