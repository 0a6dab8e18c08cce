/*
 * Lays out the chat input bar: an attach button, a text field bound to messageInput and a camera
 * button. The row holds no state of its own. Each action writes to caller-owned state or passes
 * the caller's launchers along, so the caller decides what the attach sheet, the camera flow and
 * the snackbars do.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Bundles the composable Row that holds attach + text field + camera.
@Composable
internal fun T20AiInputRowContent(
    context: Context,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    scope: CoroutineScope,
    cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showAttachSheet: MutableState<Boolean>,
    messageInput: MutableState<String>,
    isAdminThread: Boolean,
    pendingCameraFile: MutableState<File?>,
    snackbarHostState: SnackbarHostState
) {
    // Content starts at the left and is vertically centred, so the 36dp buttons stay aligned as
    // the text field grows taller with more lines.
    Row(
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only sets showAttachSheet to true. Showing the sheet and resetting the flag are left to
        // whoever observes that state. The icon has no content description.
        IconButton(
            onClick = {
                showAttachSheet.value = true
            },
            modifier = Modifier.size(36.dp),
            content = { Icon(imageVector = Icons.Filled.AttachFile, contentDescription = null) }
        )
        // Reading messageInput.value here subscribes this composable, so text written to the state
        // from elsewhere appears in the field.
        val messageText = messageInput.value
        // weight(1f) gives the field all the width left after the two fixed 36dp buttons. The
        // transparent container and border colours remove the outlined frame, and maxLines = 4
        // caps its height. The placeholder text depends on isAdminThread.
        OutlinedTextField(
            value = messageText,
            onValueChange = { value -> messageInput.value = value },
            modifier = Modifier.weight(1f),
            placeholder = { T20AiScreenThreadHint(isAdminThread).t20AiScreenThreadHint() },
            maxLines = 4,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent
            )
        )
        // Hands the camera flow to openCameraWithPermission together with both launchers,
        // pendingCameraFile, scope and snackbarHostState, so this button keeps no camera logic of
        // its own.
        IconButton(
            onClick = {
                openCameraWithPermission(
                    context = context,
                    cameraPermLauncher = cameraPermLauncher,
                    takePictureLauncher = takePictureLauncher,
                    pendingCameraFile = pendingCameraFile,
                    scope = scope,
                    snackbarHostState = snackbarHostState
                )
            },
            modifier = Modifier.size(36.dp),
            content = { Icon(imageVector = Icons.Filled.PhotoCamera, contentDescription = null) }
        )
    }
}
