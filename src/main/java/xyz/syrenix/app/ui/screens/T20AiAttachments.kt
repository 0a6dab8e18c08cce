package xyz.syrenix.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xyz.syrenix.app.data.sync.filePart
import xyz.syrenix.app.data.sync.textPart
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Folder in app storage that keeps voice notes, photos and picked files until they are sent. */
internal fun t20AiQueueDir(context: Context): File = File(context.filesDir, "t20ai_queue").apply { mkdirs() }

/**
 * Copies a picked file (content:// or file://) into the queue folder, so it outlives the picker's
 * grant and can be sent later from the offline queue. Null when it can't be read.
 */
internal suspend fun copyUriToPersistentQueueFile(context: Context, uri: Uri): PickedAttachment? =
    withContext(Dispatchers.IO) {
        runCatching {
            val resolver = context.contentResolver
            val name = runCatching {
                resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                    if (c.moveToFirst()) c.getString(0) else null
                }
            }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
            val mime = resolver.getType(uri)
                ?: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
                ?: "application/octet-stream"
            val file = File(t20AiQueueDir(context), "${System.currentTimeMillis()}_${name.replace(Regex("[^A-Za-z0-9._-]"), "_")}")
            resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            PickedAttachment(file, name, mime, mime.startsWith("image/"))
        }.getOrNull()
    }

/** Opens the camera for a photo, asking for the camera permission first when it isn't granted. */
internal fun openCameraWithPermission(
    context: Context,
    cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCameraFile: MutableState<File?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        launchT20AiCamera(context, takePictureLauncher, pendingCameraFile, scope, snackbarHostState)
    } else {
        cameraPermLauncher.launch(Manifest.permission.CAMERA)
    }
}

/** Starts the camera writing into a new queue file shared through the app's FileProvider. */
internal fun launchT20AiCamera(
    context: Context,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCameraFile: MutableState<File?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    val file = File(t20AiQueueDir(context), "photo_${System.currentTimeMillis()}.jpg")
    try {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        pendingCameraFile.value = file
        takePictureLauncher.launch(uri)
    } catch (e: Exception) {
        pendingCameraFile.value = null
        scope.launch { snackbarHostState.showSnackbar("ক্যামেরা চালু করা যায়নি।") }
    }
}

internal fun String.toPlainPart(): RequestBody = textPart(this)

internal fun PickedAttachment.toAttachmentPart(): MultipartBody.Part = filePart("attachment", file, mimeType, displayName)
