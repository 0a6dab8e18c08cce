/*
 * Shows a "Continue" button whose click first hides the disclosure dialog by clearing the shared
 * dialog holder, then saves disclosureAccepted = true in FocusShieldStore, and last opens a system
 * settings page. When isUsage is true it opens the usage-access list; otherwise it opens the
 * overlay-permission page for this app's own package.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import xyz.syrenix.app.focus.FocusShieldStore

/**
 * Button that closes the disclosure dialog, marks the disclosure as seen
 * and opens the usage-access or overlay-permission settings page.
 */
@Composable
internal fun FocusShieldActionButton(
    context: Context,
    isUsage: Boolean,
    showDisclosureDialogDelegate: MutableState<String?>,
) {
    Button(
        onClick = { invokeDisclosureAction(context, isUsage, showDisclosureDialogDelegate) },
        modifier = Modifier,
        enabled = true,
        shape = ButtonDefaults.shape,
        colors = ButtonDefaults.buttonColors(),
        elevation = ButtonDefaults.buttonElevation(),
        border = null,
        contentPadding = ButtonDefaults.ContentPadding,
        interactionSource = null,
    ) {
        Text("Continue")
    }
}

private fun invokeDisclosureAction(context: Context, isUsage: Boolean, state: MutableState<String?>) {
    // The dialog is cleared before anything else, so it is already gone when the settings activity
    // opens.
    state.value = null
    FocusShieldStore.update(context) {
        it.copy(disclosureAccepted = true)
    }
    // Only the overlay intent carries a package: URI, which points the page at this app; the
    // usage-access intent has no data.
    val intent =
        if (isUsage) Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS) else
            Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${context.packageName}"),
            )
    // runCatching swallows a failed launch, such as no activity handling the intent; the dialog
    // stays closed and acceptance stays saved anyway.
    runCatching { context.startActivity(intent) }
}
