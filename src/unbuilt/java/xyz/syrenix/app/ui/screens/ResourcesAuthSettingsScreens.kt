package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OndemandVideo
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.data.video.VideoProgressStore
import xyz.syrenix.app.ui.components.T20EmptyStateCard

// Lists video classes with subject and offline filters, and opens the protected player
// or the chapter exam dialog.
@Composable
fun VideosScreen(
    dao: T20Dao,
    api: T20ApiService,
    prefs: UserPrefsState,
    isOnline: Boolean,
    onOpenDrawer: () -> Unit,
    onOpenLogin: () -> Unit,
    onAskT20Ai: (T20AiVideoContext) -> Unit = {}
) {
    // These start as empty lists until the DAO emits, so the empty-state card can show briefly at
    // first.
    val videos by dao.observeAllVideos().collectAsState(initial = emptyList())
    val subjects by dao.observeAllSubjects().collectAsState(initial = emptyList())
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // remember keeps a single store across recompositions so its flows are not recreated.
    val encryptedStore = remember { EncryptedVideoStore(context) }
    val downloadedIds by encryptedStore.downloadedIds.collectAsState()
    val progressMap by encryptedStore.progressMap.collectAsState()
    val watchStates by VideoProgressStore.states.collectAsState()

    // The Unit key runs this once each time the screen enters composition.
    LaunchedEffect(Unit) { VideoProgressStore.ensureLoaded(context) }

    // Uploads pending exam scores once the user is online and logged in.
    LaunchedEffect(isOnline, prefs.authToken) {
        // A blank token counts as logged out. The effect reruns whenever connectivity or the token
        // changes.
        if (isOnline && prefs.authToken.isNotBlank()) {
            VideoProgressStore.flushPendingExams(context, api)
        }
    }

    var selectedFilter by remember { mutableStateOf<Int?>(null) }
    var activePlayer by remember { mutableStateOf<ActiveProtectedVideo?>(null) }
    
    var activeExamTarget by remember { mutableStateOf<VideoExamLaunchTarget?>(null) }

    // Offline download loading state
    var loadingVideoId by remember { mutableStateOf<Int?>(null) }

    val subjectNames = remember(subjects) { subjects.associate { it.id to it.name } }
    // Builds one chip per subject as (subjectId, name, count), ordered by count descending. For
    // example, 5 videos in subject 2 and 3 in subject 7 give chips 2 then 7. A subject missing
    // from subjectNames gets the fallback label with its id.
    val groupedVideos = remember(videos, subjectNames) {
        videos.groupBy { it.subjectId }.map { (subjectId, vids) ->
            Triple(subjectId, subjectNames[subjectId] ?: "\u09ac\u09bf\u09b7\u09df #$subjectId", vids.size)
        }.sortedByDescending { it.third }
    }

    // downloadedIds is a key so the offline list updates when a download finishes or is removed
    // while that filter is selected.
    val filteredVideos = remember(videos, selectedFilter, downloadedIds) {
        when {
            selectedFilter == null -> videos
            // -1 is the offline filter: it keeps only videos whose id is in downloadedIds. null
            // means all videos, and any other value is a subject id matched against subjectId.
            selectedFilter == -1 -> videos.filter { it.id in downloadedIds }
            else -> videos.filter { it.subjectId == selectedFilter }
        }
    }

    // The exam dialog is checked before the player and returns early, so it replaces the whole
    // screen while activeExamTarget is set.
    val activeExam = activeExamTarget
    if (activeExam != null) {
        VideoChapterExamDialogFlow(activeExam, dao, api, prefs, isOnline) { _, message ->
            activeExamTarget = null
            scope.launch { snackbarHostState.showSnackbar(message) }
        }
        return
    }

    val activeVideo = activePlayer
    // While a video is active, the player replaces the list and the scaffold entirely; clearing
    // activePlayer brings the list back.
    if (activeVideo != null) {
        ProtectedVideoPlayerScreen(
            activeVideo.videoId,
            activeVideo.title,
            activeVideo.streamUrl,
            activeVideo.isOffline,
            activeVideo.watermark,
            encryptedStore,
            { activePlayer = null },
            // Closes the player and opens the chapter exam for this video
            {
                // The player is cleared before the exam target is set. If it were left set,
                // closing the exam would drop back into the player instead of the list.
                activePlayer = null
                activeExamTarget = VideoExamLaunchTarget(activeVideo.videoId, activeVideo.title)
            },
            // Closes the player and hands the video to T20 AI
            { positionSeconds ->
                activePlayer = null
                onAskT20Ai(T20AiVideoContext(activeVideo.videoId, activeVideo.title, positionSeconds))
            }
        )
        return
    }

    Scaffold(
        topBar = {
            VideosTopBar(
                onOpenDrawer = onOpenDrawer,
                videoCount = videos.size,
                downloadedCount = downloadedIds.size
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The chip row is hidden only when no videos exist at all, not when the current filter
            // is empty.
            if (videos.isNotEmpty()) {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item {
                        SubjectFilterChip(
                            label = "সব ভিডিও",
                            icon = Icons.Default.OndemandVideo,
                            count = videos.size,
                            selected = selectedFilter == null,
                            onClick = { selectedFilter = null }
                        )
                    }
                    item {
                        SubjectFilterChip(
                            label = "অফলাইন",
                            icon = Icons.Default.OndemandVideo,
                            count = downloadedIds.size,
                            selected = selectedFilter == -1,
                            onClick = { selectedFilter = -1 }
                        )
                    }
                    // subjectId is unique as a key here because groupBy yields exactly one entry
                    // per subject.
                    items(groupedVideos, key = { it.first }) { (subjectId, name, count) ->
                        SubjectFilterChip(
                            label = name,
                            icon = Icons.Default.OndemandVideo,
                            count = count,
                            selected = selectedFilter == subjectId,
                            onClick = { selectedFilter = subjectId }
                        )
                    }
                }
            }

            // weight(1f) gives the list all the height left below the chip row.
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                if (filteredVideos.isNotEmpty()) {
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp, 8.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        items(filteredVideos, key = { it.id }) { video ->
                            videoItem(
                                video, filteredVideos
                            )
                        }
                        item { Spacer(modifier = Modifier.height(16.dp)) }
                    }
                } else {
                    // The offline filter gets its own empty-state text; every other filter shares
                    // the generic one.
                    val msg = if (selectedFilter == -1) "\u0985\u09ab\u09b2\u09be\u0987\u09a8\u09c7 \u0995\u09cb\u09a8\u09cb \u09ad\u09bf\u09a1\u09bf\u0993 \u09b8\u09c7\u09ad \u0995\u09b0\u09be \u09a8\u09c7\u0987" else "\u0995\u09cb\u09a8\u09cb \u09ad\u09bf\u09a1\u09bf\u0993 \u0995\u09cd\u09b2\u09be\u09b8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf"
                    val sub = if (selectedFilter == -1) "\u09af\u09c7\u0995\u09cb\u09a8\u09cb \u09aa\u09cd\u09b0\u09be\u0987\u09ad\u09c7\u099f \u09ad\u09bf\u09a1\u09bf\u0993\u09b0 '\u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09b8\u09c7\u09ad' \u09ac\u09be\u099f\u09a8\u09c7 \u099f\u09cd\u09af\u09be\u09aa \u0995\u09b0\u09c7 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u099b\u09be\u09dc\u09be\u0987 \u09a6\u09c7\u0996\u09c1\u09a8\u0964" else "\u098f\u0987 \u09ac\u09bf\u09b7\u09df\u09c7 \u098f\u0996\u09a8\u09cb \u09ad\u09bf\u09a1\u09bf\u0993 \u0995\u09cd\u09b2\u09be\u09b8 \u09af\u09c1\u0995\u09cd\u09a4 \u0995\u09b0\u09be \u09b9\u09df\u09a8\u09bf\u0964"
                    T20EmptyStateCard(msg, sub, Icons.Default.OndemandVideo)
                }
            }
        }
    }
}
