/*
 * Hosts the T20 AI tutor chat for students and moderators, along with small composables that the
 * screen's other parts reuse. T20AiScreen holds all screen state as remembered MutableState
 * objects and passes those same objects to the top bar, the body and the loader helpers, so writes
 * made anywhere show up everywhere. Two LaunchedEffects reload data: one for the student thread,
 * and one for the admin inbox or a single admin thread. Both re-run when the DAO's pending-action
 * count changes. Activity result launchers route camera shots and picked files into the composer's
 * attachment or the draft editor's attachment. A full-screen image overlay sits above the Scaffold
 * and reports whether it is open to the caller.
 */
package xyz.syrenix.app.ui.screens

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.audio.T20VoicePlayer
import xyz.syrenix.app.data.audio.T20VoiceRecorder
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminConversationsResponse
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiChatResponse
import xyz.syrenix.app.data.remote.T20AiMessageDto
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.QueuedT20AiPayload
import xyz.syrenix.app.ui.theme.T20Indigo

/**
 * The T20 AI tutor chat: a student asks by text, voice, photo or file (queued while offline) and
 * sees the approved answers; a moderator switches to the admin inbox, opens a conversation,
 * replies, and approves, edits or rejects the AI's drafts. onBack serves as the top bar's
 * navigation action (the drawer on the tab, back from a video); an initialVideoContext ties the
 * questions to that video, and openHistorySessionId opens that admin conversation.
 */
@Composable
fun T20AiScreen(
    dao: T20Dao,
    api: T20ApiService,
    prefsState: UserPrefsState,
    isOnline: Boolean,
    initialVideoContext: T20AiVideoContext?,
    onBack: () -> Unit,
    openHistorySessionId: Int?,
    onOpenAuth: () -> Unit,
    onFullScreenOverlayChange: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val haptics = LocalHapticFeedback.current
    val snackbarHostState = remember { SnackbarHostState() }
    val voiceRecorder = remember { T20VoiceRecorder(context) }
    val voicePlayer = remember { T20VoicePlayer() }
    // Keyed on Unit, so the disposable is created once and is not rebuilt on recomposition. Its
    // dispose step runs only when the screen leaves composition, so the recorder and player last
    // as long as the screen.
    DisposableEffect(Unit) { VoiceResourcesDisposable(voiceRecorder, voicePlayer) }

    // Seeded once from prefsState on the first composition, because remember has no key. The same
    // state is passed to loadT20AiChat, which receives it for writing.
    val canModerate = remember { mutableStateOf(prefsState.isAdmin || prefsState.canModerateAi) }
    // Modes are compared as plain strings elsewhere ("admin" checks in both effects and the top
    // bar). Passing a history session id is the only way to start in admin mode.
    val activeMode = remember { mutableStateOf(if (openHistorySessionId != null) "admin" else "student") }
    val activeAdminConvId = remember { mutableStateOf(openHistorySessionId) }
    val adminInbox = remember { mutableStateOf<T20AiAdminConversationsResponse?>(null) }
    // Keyed on initialVideoContext, so a new context from the caller replaces the current one. The
    // banner's close button can still clear it locally.
    val activeVidCtx = remember(initialVideoContext) { mutableStateOf(initialVideoContext) }
    val adminFilter = remember { mutableStateOf("all") }
    val loadingAdmin = remember { mutableStateOf(false) }
    val adminConvDetail = remember { mutableStateOf<T20AiAdminDetailResponse?>(null) }
    val chatData = remember { mutableStateOf<T20AiChatResponse?>(null) }
    val queuedMessages = remember { mutableStateOf<List<QueuedT20AiPayload>>(emptyList()) }
    val loadingChat = remember { mutableStateOf(false) }
    val playingUrl = remember { mutableStateOf<String?>(null) }
    val approvingDraftId = remember { mutableStateOf<Int?>(null) }
    val fullScreenImageUrl = remember { mutableStateOf<String?>(null) }
    val editingDraft = remember { mutableStateOf<T20AiMessageDto?>(null) }
    val editDraftBody = remember { mutableStateOf("") }
    val editDraftNote = remember { mutableStateOf("") }
    val editDraftAttachment = remember { mutableStateOf<PickedAttachment?>(null) }
    val pendingAttachment = remember { mutableStateOf<PickedAttachment?>(null) }
    val isRecording = remember { mutableStateOf(false) }
    val cancelVoiceHint = remember { mutableStateOf(false) }
    val recordSeconds = remember { mutableIntStateOf(0) }
    val messageInput = remember { mutableStateOf("") }
    val showAttachSheet = remember { mutableStateOf(false) }
    // Holds the target file between launching the camera and receiving its result. The result
    // callback below reads it back.
    val pendingCameraFile = remember { mutableStateOf<File?>(null) }
    val sending = remember { mutableStateOf(false) }

    // A grant or denial only shows a snackbar. Recording is not started here, so the user has to
    // press the mic again.
    val audioPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        scope.launch {
            if (granted) showMicrophoneEnabledSnackbar(snackbarHostState) else showMicrophonePermissionNeededSnackbar(snackbarHostState)
        }
    }
    // The file is read and cleared before it is checked, so a later result cannot reuse it. A shot
    // counts only when the camera reports success and the file is non-empty. A cancelled capture,
    // or a 0-byte file, is deleted so no empty file is left behind.
    val takePictureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val file = pendingCameraFile.value
        pendingCameraFile.value = null
        if (taken && file != null && file.length() > 0L) {
            pendingAttachment.value = PickedAttachment(file, file.name, "image/jpeg", true)
            scope.launch { showTakePictureSnackbar(snackbarHostState) }
        } else {
            file?.delete()
        }
    }
    // A grant goes straight into launching the camera, so the user does not have to tap the camera
    // button a second time.
    val cameraPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            launchT20AiCamera(context, takePictureLauncher, pendingCameraFile, scope, snackbarHostState)
        } else {
            scope.launch { showCameraPermissionNeededSnackbar(snackbarHostState) }
        }
    }
    // GetContent returns a null Uri when the user backs out, and in that case nothing happens.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) scope.launch { pickImageAttachment(context, uri, snackbarHostState, pendingAttachment) }
    }
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) scope.launch { pickFileAttachment(context, uri, snackbarHostState, pendingAttachment) }
    }
    // Goes into editDraftAttachment rather than pendingAttachment, so a file added while editing a
    // draft never ends up in the student composer.
    val draftFilePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) scope.launch { storeDraftAttachment(context, uri, editDraftAttachment) }
    }

    // The pending-action count changes when a message is queued and when the shell's flush has
    // sent it, so the thread and the queued bubbles follow the queue.
    val pendingCount by dao.observePendingActionCount().collectAsState(initial = 0)
    // LaunchedEffect cancels the running load whenever a key changes. For example, going online,
    // closing the video banner, or the queue flushing (which changes pendingCount) each restart
    // the student-thread load.
    LaunchedEffect(prefsState.authToken, isOnline, activeVidCtx.value, pendingCount) {
        loadT20AiChat(prefsState, isOnline, api, dao, activeVidCtx.value, chatData, loadingChat, canModerate, queuedMessages)
    }
    // Does nothing outside admin mode. With no conversation selected it force-refreshes the inbox,
    // and adminFilter is a key so a filter change reloads the inbox. With an id selected it loads
    // that thread with a spinner.
    LaunchedEffect(activeMode.value, activeAdminConvId.value, adminFilter.value, prefsState.authToken, isOnline, pendingCount) {
        if (activeMode.value != "admin") return@LaunchedEffect
        val convId = activeAdminConvId.value
        if (convId == null) {
            refreshAdminInbox(prefsState, isOnline, scope, dao, api, loadingAdmin, queuedMessages, adminFilter, adminInbox, force = true)
        } else {
            refreshAdminThread(prefsState, scope, isOnline, dao, api, queuedMessages, loadingAdmin, adminConvDetail, convId, showSpinner = true)
        }
    }
    // The loop stops only when isRecording changes and the effect is cancelled during delay.
    // Stopping a recording leaves recordSeconds at its last value, and the next start resets it to
    // 0. After three seconds of recording it reads 3.
    LaunchedEffect(isRecording.value) {
        if (isRecording.value) {
            recordSeconds.intValue = 0
            while (true) {
                delay(1000)
                recordSeconds.intValue += 1
            }
        }
    }
    val imageUrl = fullScreenImageUrl.value
    // Keyed on the boolean rather than the URL, so the caller is told only when the overlay opens
    // or closes, not when it switches from one image to another.
    LaunchedEffect(imageUrl != null) { onFullScreenOverlayChange(imageUrl != null) }

    // Children of the Box are drawn in order, so the dialogs and the image overlay declared after
    // the Scaffold appear above it.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                T20AiScreenTopBarContent(
                    prefsState, isOnline, scope, dao, api, canModerate, activeMode, activeAdminConvId, adminConvDetail,
                    loadingAdmin, queuedMessages, adminFilter, adminInbox, activeVidCtx,
                    onBack, chatData, loadingChat, onBack
                ).Content()
            },
            snackbarHost = { T20AiScreenSnackbarHost(snackbarHostState).Content() },
        ) { padding ->
            T20AiScreenBodyContent(
                prefsState, onOpenAuth, canModerate, activeAdminConvId, activeMode, adminInbox, activeVidCtx, adminFilter,
                loadingAdmin, adminConvDetail, chatData, queuedMessages, voicePlayer, context, scope, api, dao, isOnline,
                loadingChat, playingUrl, approvingDraftId, fullScreenImageUrl, snackbarHostState, editingDraft, editDraftBody,
                editDraftNote, editDraftAttachment, pendingAttachment, isRecording, cancelVoiceHint, recordSeconds, messageInput,
                audioPermLauncher, haptics, voiceRecorder, takePictureLauncher, cameraPermLauncher, showAttachSheet,
                pendingCameraFile, sending
            )(padding)
        }

        // Each option closes the dialog before launching its picker, so the dialog is already gone
        // when the picker returns.
        if (showAttachSheet.value) {
            AlertDialog(
                onDismissRequest = { showAttachSheet.value = false },
                title = { Text("ছবি বা ফাইল যুক্ত করুন") },
                text = {
                    Column {
                        TextButton(onClick = { showAttachSheet.value = false; imagePicker.launch("image/*") }) { Text("🖼️ গ্যালারি থেকে ছবি") }
                        TextButton(onClick = { showAttachSheet.value = false; filePicker.launch("*/*") }) { Text("📄 ফাইল (PDF, ডক…)") }
                    }
                },
                confirmButton = {},
                dismissButton = { TextButton(onClick = { showAttachSheet.value = false }) { Text("বাতিল") } }
            )
        }

        // The dialog is shown only while editingDraft is non-null. Cancel and outside taps set it
        // to null without sending anything.
        editingDraft.value?.let { draft ->
            AlertDialog(
                onDismissRequest = { editingDraft.value = null },
                title = { Text("✏️ AI উত্তর সংশোধন") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // minLines 3 keeps the answer field tall enough for multi-line edits even
                        // when it starts empty.
                        OutlinedTextField(editDraftBody.value, { editDraftBody.value = it }, label = { Text("চূড়ান্ত উত্তর") }, minLines = 3)
                        OutlinedTextField(editDraftNote.value, { editDraftNote.value = it }, label = { Text("AI-এর জন্য সংশোধন নোট (ঐচ্ছিক)") })
                        OutlinedButton(onClick = { draftFilePicker.launch("*/*") }) { AttachmentButtonLabel(editDraftAttachment) }
                        editDraftAttachment.value?.let { Text(it.displayName, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                    }
                },
                confirmButton = {
                    TextButton(onClick = {
                        val att = editDraftAttachment.value
                        val body = editDraftBody.value
                        val note = editDraftNote.value
                        editingDraft.value = null
                        scope.launch {
                            // Body, note and attachment were copied into locals before the dialog
                            // closed, so the approval sends exactly what was on screen at tap
                            // time, together with the id of the draft being edited.
                            approveDraftAndNotify(
                                draft.id, att, api, body, note, snackbarHostState, approvingDraftId, activeAdminConvId,
                                prefsState, scope, isOnline, dao, queuedMessages, loadingAdmin, adminConvDetail
                            )
                        }
                    }) { Text("অনুমোদন ও পাঠান") }
                },
                dismissButton = { TextButton(onClick = { editingDraft.value = null }) { Text("বাতিল") } }
            )
        }

        // The BackHandler exists only while an image is shown, so Back first closes the image and
        // leaves the screen only after that.
        if (imageUrl != null) {
            BackHandler { fullScreenImageUrl.value = null }
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // ContentScale.Fit keeps the whole image visible, with letterboxing on the black
                // background, instead of cropping it.
                AsyncImage(model = imageUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                IconButton(
                    onClick = { fullScreenImageUrl.value = null },
                    modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding()
                ) { Icon(Icons.Default.Close, "বন্ধ করুন", tint = Color.White) }
            }
        }
    }
}

/** Label of the moderator toggle's student chip. */
@Composable
internal fun StudentChipLabel() {
    Text("🎓 স্টুডেন্ট চ্যাট", fontWeight = FontWeight.Bold)
}

/** The video a question is about; closing it asks about nothing in particular. */
@Composable
internal fun VideoContextBanner(activeVidCtx: MutableState<T20AiVideoContext?>) {
    // With no context the banner draws nothing, so closing it removes it on the next
    // recomposition.
    val ctx = activeVidCtx.value ?: return
    Row(
        Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.PlayArrow, null, Modifier.size(20.dp), tint = T20Indigo)
        // Minutes are not split into hours. For example, 125 gives " • 2:05", 3725 gives " •
        // 62:05", and a null timestamp adds nothing.
        val at = ctx.timestampSec?.let { " • %d:%02d".format(it / 60, it % 60) } ?: ""
        Text(
            "ভিডিও নিয়ে প্রশ্ন: ${ctx.videoTitle}$at",
            Modifier.weight(1f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // Clearing the context changes the student-chat effect's key, so the thread reloads
        // without the video.
        IconButton(onClick = { activeVidCtx.value = null }, modifier = Modifier.size(28.dp)) {
            Icon(Icons.Default.Close, "ভিডিও প্রসঙ্গ সরান", Modifier.size(16.dp))
        }
    }
}

/** Shown above the input while an AI answer waits for a teacher's check. */
@Composable
internal fun PendingReviewBadge() {
    // Takes no state, so the caller decides when a pending AI answer warrants showing it.
    Text(
        "⏳ T20 AI উত্তর তৈরি করেছে • টিচার যাচাই করে এই চ্যাটেই পাঠাবেন",
        Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
