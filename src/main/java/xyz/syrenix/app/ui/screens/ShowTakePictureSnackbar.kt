/*
 * Shows a fixed snackbar message after a picture is taken, suspending until it is dismissed.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showTakePictureSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("📷 ছবি তোলা হয়েছে! এখন সেন্ড বাটন চাপুন বা ক্যাপশন লিখুন।")
}
