/*
 * Compose screens for video classes, courses, blogs, class management, settings and sign-in. Each
 * reads from the DAO flows or preference state it is handed and writes back, where it writes at
 * all, through callbacks, the preference store, the API service or the sync repository. The list
 * screens collect their DAO flows with an empty initial list, so their empty-state branch renders
 * until the first emission arrives. The video screen keeps the open player and exam target in
 * state holders shared with every card, and replaces its whole content with the exam dialog or the
 * player when either is set. Class management compares each listed class with its synced copy to
 * choose between activate, open and update, and launches downloads on the screen's coroutine
 * scope.
 */
package xyz.syrenix.app.ui.screens

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.OndemandVideo
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.local.BlogEntity
import xyz.syrenix.app.data.local.OfflineSummaryCounts
import xyz.syrenix.app.data.local.SyncedClassEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.ThemeMode
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.LoginRequest
import xyz.syrenix.app.data.remote.RegisterRequest
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.data.sync.SyncRepository
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.data.video.VideoProgressStore
import xyz.syrenix.app.ui.components.BackgroundSyncBanner
import xyz.syrenix.app.ui.components.BanglaText
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20FilterRow
import xyz.syrenix.app.ui.components.T20StatusChip
import xyz.syrenix.app.ui.components.T20SurfaceCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.components.formatRelativeSyncTime
import xyz.syrenix.app.ui.components.plainTextPreview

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
    // Both lists start empty and fill when the DAO flows emit, so the chip row and the video list
    // are hidden until then.
    val videos by dao.observeAllVideos().collectAsState(initial = emptyList())
    val subjects by dao.observeAllSubjects().collectAsState(initial = emptyList())
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // One store per screen instance, kept across recompositions. The cards and the player both
    // receive this same instance, and its downloadedIds and progressMap flows feed the offline
    // filter and the per-card download progress.
    val encryptedStore = remember { EncryptedVideoStore(context) }
    val downloadedIds by encryptedStore.downloadedIds.collectAsState()
    val progressMap by encryptedStore.progressMap.collectAsState()
    // Watch progress is keyed by video id and read from VideoProgressStore directly, not from a
    // screen-local instance, so every card looks up its own entry in this map.
    val watchStates by VideoProgressStore.states.collectAsState()

    // The Unit key runs this load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { VideoProgressStore.ensureLoaded(context) }

    // Uploads pending exam scores once the user is online and logged in.
    LaunchedEffect(isOnline, prefs.authToken) {
        // The effect restarts whenever either key changes, so losing the connection and regaining
        // it, or signing in, triggers another flush.
        if (isOnline && prefs.authToken.isNotBlank()) {
            VideoProgressStore.flushPendingExams(context, api)
        }
    }

    // The filter value is encoded as null for all videos, -1 for offline-saved videos, and any
    // other value for that subject id.
    var selectedFilter by remember { mutableStateOf<Int?>(null) }
    // The video cards set these three through their state holders.
    val activePlayerState = remember { mutableStateOf<ActiveProtectedVideo?>(null) }
    // These delegates read and write the same holders that are passed to the cards, so a card that
    // opens the player or the exam changes what this screen shows on its next composition.
    var activePlayer by activePlayerState
    
    val activeExamTargetState = remember { mutableStateOf<VideoExamLaunchTarget?>(null) }
    var activeExamTarget by activeExamTargetState

    // Offline download loading state
    val loadingVideoIdState = remember { mutableStateOf<Int?>(null) }

    // Rebuilt only when the subject list changes; it supplies both the chip labels and the subject
    // label on each card.
    val subjectNames = remember(subjects) { subjects.associate { it.id to it.name } }
    // Produces one (subjectId, label, count) triple per subject that has videos, largest first:
    // subject 3 with 5 videos comes before subject 7 with 2. A subject missing from the name map
    // gets a fallback label built from its id.
    val groupedVideos = remember(videos, subjectNames) {
        videos.groupBy { it.subjectId }.map { (subjectId, vids) ->
            Triple(subjectId, subjectNames[subjectId] ?: "\u09ac\u09bf\u09b7\u09df #$subjectId", vids.size)
        }.sortedByDescending { it.third }
    }

    // With the filter at -1 only ids present in downloadedIds pass, so the offline list also
    // updates when a download finishes or is removed, because downloadedIds is one of the remember
    // keys.
    val filteredVideos = remember(videos, selectedFilter, downloadedIds) {
        when {
            selectedFilter == null -> videos
            selectedFilter == -1 -> videos.filter { it.id in downloadedIds }
            else -> videos.filter { it.subjectId == selectedFilter }
        }
    }

    // The exam target is checked before the player. The player's exam callback clears the player
    // and sets the target, so the next composition lands here instead of back on the list.
    val activeExam = activeExamTarget
    if (activeExam != null) {
        // The first callback argument is ignored. Closing clears the target, and any message is
        // queued on the snackbar host remembered above, which appears once the list's Scaffold is
        // composed again.
        VideoChapterExamDialogFlow(activeExam, dao, api, prefs, isOnline) { _, message ->
            activeExamTarget = null
            message?.let { scope.launch { snackbarHostState.showSnackbar(it) } }
        }
        // Returning early leaves the list, chips and Scaffold out of composition while the dialog
        // is open. The state holders above are remembered before this point, so they survive.
        return
    }

    val activeVideo = activePlayer
    if (activeVideo != null) {
        // Arguments are positional, so their order must match the player's parameter list: the
        // three trailing lambdas are close, open exam and ask AI.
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
                // Clearing the player first and then setting the exam target means the next
                // composition shows the dialog, because the exam check runs first.
                activePlayer = null
                activeExamTarget = VideoExamLaunchTarget(activeVideo.videoId, activeVideo.title, activeVideo.subjectId, activeVideo.chapterId)
            },
            // Closes the player and hands the video to T20 AI
            { positionSeconds ->
                activePlayer = null
                // The playback position from the player is passed through, so the AI context
                // refers to the moment where the user stopped.
                onAskT20Ai(T20AiVideoContext(activeVideo.videoId, activeVideo.title, activeVideo.subjectId, activeVideo.chapterId, positionSeconds))
            }
        )
        return
    }

    // The top bar shows totals for all videos and all downloads, not for the filtered list.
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
            // With no videos at all the chip row is skipped, and only the empty-state card below
            // shows.
            if (videos.isNotEmpty()) {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The two fixed chips have no key. The subject chips that follow are keyed by
                    // subject id, so their state follows the subject when the sort order changes.
                    item {
                        SubjectFilterChip(
                            label = "সব ভিডিও",
                            icon = Icons.Default.OndemandVideo,
                            count = videos.size,
                            selected = selectedFilter == null,
                            onClick = { selectedFilter = null }
                        )
                    }
                    // Its count is the number of downloaded ids, which can include videos that are
                    // not in the current video list.
                    item {
                        SubjectFilterChip(
                            label = "অফলাইন",
                            icon = Icons.Default.OndemandVideo,
                            count = downloadedIds.size,
                            selected = selectedFilter == -1,
                            onClick = { selectedFilter = -1 }
                        )
                    }
                    // The triple is destructured into id, label and count in the order
                    // groupedVideos builds it.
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
                        // A video with no watch entry yet gets a percent of 0, is not completed
                        // and has no best score.
                        items(filteredVideos, key = { it.id }) { video ->
                            val watch = watchStates[video.id]
                            Card(
                                shape = RoundedCornerShape(18.dp),
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                            ) {
                                // The card receives the three state holders rather than their
                                // values, so it can open the player or the exam, or mark a
                                // download as loading. The watermark falls back from the email to
                                // the user name and then to a fixed label, so a signed-in user
                                // with a blank email is watermarked with their name.
                                VideoCardContent(
                                    video = video,
                                    dlProgress = progressMap[video.id],
                                    isCompleted = watch?.completed == true,
                                    scope = scope,
                                    watchPct = watch?.percent ?: 0,
                                    onAskT20Ai = onAskT20Ai,
                                    isOfflineSaved = video.id in downloadedIds,
                                    // Only these two sources are private; the others open their public link.
                                    isPrivate = video.sourceType == "r2_private" || video.sourceType == "local_private",
                                    subjectLabel = subjectNames[video.subjectId],
                                    store = encryptedStore,
                                    bestScore = watch?.bestMcqScore,
                                    watermarkDefault = prefs.userEmail.ifBlank { prefs.userName.ifBlank { "SYRENIX Protected" } },
                                    prefs = prefs,
                                    onOpenLogin = onOpenLogin,
                                    isOnline = isOnline,
                                    api = api,
                                    context = context,
                                    loadingVideoId = loadingVideoIdState,
                                    activePlayer = activePlayerState,
                                    snackbarHostState = snackbarHostState,
                                    activeExamTarget = activeExamTargetState
                                )
                            }
                        }
                        // A trailing spacer keeps the last card clear of the screen edge.
                        item { Spacer(modifier = Modifier.height(16.dp)) }
                    }
                } else {
                    // The filter chooses between two message pairs: one for an empty offline
                    // filter and one for an empty subject or full list.
                    val msg = if (selectedFilter == -1) "\u0985\u09ab\u09b2\u09be\u0987\u09a8\u09c7 \u0995\u09cb\u09a8\u09cb \u09ad\u09bf\u09a1\u09bf\u0993 \u09b8\u09c7\u09ad \u0995\u09b0\u09be \u09a8\u09c7\u0987" else "\u0995\u09cb\u09a8\u09cb \u09ad\u09bf\u09a1\u09bf\u0993 \u0995\u09cd\u09b2\u09be\u09b8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf"
                    val sub = if (selectedFilter == -1) "\u09af\u09c7\u0995\u09cb\u09a8\u09cb \u09aa\u09cd\u09b0\u09be\u0987\u09ad\u09c7\u099f \u09ad\u09bf\u09a1\u09bf\u0993\u09b0 '\u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09b8\u09c7\u09ad' \u09ac\u09be\u099f\u09a8\u09c7 \u099f\u09cd\u09af\u09be\u09aa \u0995\u09b0\u09c7 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u099b\u09be\u09dc\u09be\u0987 \u09a6\u09c7\u0996\u09c1\u09a8\u0964" else "\u098f\u0987 \u09ac\u09bf\u09b7\u09df\u09c7 \u098f\u0996\u09a8\u09cb \u09ad\u09bf\u09a1\u09bf\u0993 \u0995\u09cd\u09b2\u09be\u09b8 \u09af\u09c1\u0995\u09cd\u09a4 \u0995\u09b0\u09be \u09b9\u09df\u09a8\u09bf\u0964"
                    T20EmptyStateCard(msg, sub, Icons.Default.OndemandVideo)
                }
            }
        }
    }
}

@Composable
fun CoursesScreen(dao: T20Dao, onOpenDrawer: () -> Unit) {
    // Courses start as an empty list, so the empty-state card shows until the flow first emits.
    val courses by dao.observeCourses().collectAsState(initial = emptyList())
    val context = LocalContext.current

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(
            title = "কোর্সসমূহ (Courses)",
            subtitle = "SYRENIX প্রিমিয়াম ব্যাচ ও কোর্স",
            onOpenDrawer = onOpenDrawer
        )

        if (courses.isEmpty()) {
            T20EmptyStateCard(
                title = "কোনো কোর্স পাওয়া যায়নি",
                message = "নতুন কোর্স যুক্ত হলে এখানে দেখতে পারবেন।",
                icon = Icons.Default.WorkspacePremium
            )
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Cards are keyed by course id, so each card keeps its place when the list
                // reloads.
                items(courses, key = { it.id }) { course ->
                    T20SurfaceCard {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                Box(modifier = Modifier.size(56.dp).clip(RoundedCornerShape(18.dp)).background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
                                    Icon(Icons.Default.WorkspacePremium, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                                }
                                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                                    Text(course.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
                                    Text(course.subtitle.orEmpty(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                            // The course's rich left-hand content is reduced to plain text for the
                            // card preview.
                            Text(plainTextPreview(course.leftContent), style = MaterialTheme.typography.bodyMedium)
                            // The validity value is shown as stored, followed by a day unit.
                            val duration = "মেয়াদ: ${course.validity} দিন"
                            // Null class or exam counts render as empty text rather than the word
                            // null.
                            Text("ক্লাস: ${course.classes.orEmpty()} • পরীক্ষা: ${course.exams.orEmpty()} • $duration", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                                // The button only shows a toast naming the course; it does not
                                // navigate or call the API.
                                Button(
                                    onClick = {
                                        Toast.makeText(context, "🔔 আপনাকে ${course.title} কোর্স সম্পর্কে নোটিফাই করা হবে", Toast.LENGTH_SHORT).show()
                                    },
                                    modifier = Modifier.weight(1f)
                                ) {
                                    Text("বিস্তারিত")
                                }
                            }
                        }
                    }
                }
                item { Spacer(Modifier.height(92.dp)) }
            }
        }
    }
}

@Composable
fun BlogsScreen(dao: T20Dao, onOpenDrawer: () -> Unit, onOpenBlog: (Int) -> Unit) {
    // The blog list starts empty, so the empty-state card asks the user to sync until the flow
    // emits.
    val blogs by dao.observeBlogs().collectAsState(initial = emptyList())

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(
            title = "ব্লগ ও সাজেশন",
            subtitle = "অফলাইন রিডিং",
            onOpenDrawer = onOpenDrawer
        )

        if (blogs.isEmpty()) {
            T20EmptyStateCard(
                title = "কোনো ব্লগ পাওয়া যায়নি",
                message = "সর্বশেষ সাজেশন ও টিপস পেতে ইন্টারনেটে যুক্ত হয়ে সিঙ্ক করুন।",
                icon = Icons.Default.Article
            )
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Tapping a card passes only the blog id; the detail screen loads the full entry
                // itself.
                items(blogs, key = { it.id }) { blog ->
                    T20SurfaceCard(onClick = { onOpenBlog(blog.id) }) {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(blog.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Black)
                            Text(blog.createdAt.orEmpty(), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                            // A blog without an excerpt shows a plain-text preview of its body
                            // instead, cut to three lines with an ellipsis.
                            Text(blog.excerpt ?: plainTextPreview(blog.body), style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                item { Spacer(Modifier.height(92.dp)) }
            }
        }
    }
}

// Loads one blog into state and shows its title bar, and either an empty-state card
// or the scrollable article.
@Composable
fun BlogDetailScreen(blogId: Int, dao: T20Dao, onBack: () -> Unit) {
    // Null stands both for "not loaded yet" and for "not found", so the empty-state card also
    // shows briefly while the load is running.
    val state = remember { mutableStateOf<BlogEntity?>(null) }
    // Keyed on blogId, so opening a different blog from the same screen instance loads again and
    // replaces the state.
    LaunchedEffect(blogId) { state.value = dao.getBlog(blogId) }
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        val item = state.value
        // Until the blog loads, the bar shows a fixed fallback title.
        T20TopBar(item?.title ?: "ব্লগ", onBack = onBack)
        // The article column scrolls and adds navigation-bar padding so that the end of long
        // bodies stays reachable.
        if (item == null) T20EmptyStateCard("ব্লগ পাওয়া যায়নি", "অনুগ্রহ করে আবার চেষ্টা করুন।", Icons.Default.Article) else Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).navigationBarsPadding()) {
            // The header image is shown only when the image field is non-null and non-blank, with
            // a spacer after it.
            if (!item.image.isNullOrBlank()) { AsyncImage(item.image, item.title, modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(16.dp)), contentScale = ContentScale.Crop); Spacer(Modifier.height(14.dp)) }
            Text(item.title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
            // The body is rendered as rich content, not as plain text, unlike the preview on the
            // list screen.
            RichContentView(item.body, fontSize = 15.5f)
        }
    }
}

@Composable
fun ManageClassesScreen(
    dao: T20Dao,
    prefs: UserPrefs,
    prefsState: UserPrefsState,
    syncRepository: SyncRepository,
    syncState: SyncProgressState,
    isOnline: Boolean,
    onBack: () -> Unit,
    onClassActivated: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Classes and synced classes come from separate flows. syncMap indexes the synced ones by
    // slug, so each listed class can find its downloaded copy.
    val classes by dao.observeClasses().collectAsState(emptyList())
    val syncedClasses by dao.observeSyncedClasses().collectAsState(emptyList())
    val syncMap = remember(syncedClasses) { syncedClasses.associateBy { it.classSlug } }

    // Refresh the class list whenever the device is online.
    LaunchedEffect(isOnline) {
        // This runs on first composition when already online and again each time isOnline turns
        // true, so coming back online refreshes the list.
        if (isOnline) {
            syncRepository.fetchClasses()
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(
            title = "শ্রেণি ও অফলাইন ডাউনলোড",
            subtitle = "যেকোনো শ্রেণি ডাউনলোড বা পরিবর্তন করুন",
            onBack = onBack,
        )
        BackgroundSyncBanner(syncState, isOnline)
        // The refresh action on the empty card launches a fetch even while offline, unlike the
        // footer button, which is disabled offline.
        if (classes.isEmpty()) {
            T20EmptyStateCard(
                "শ্রেণি তালিকা পাওয়া যায়নি",
                "ইন্টারনেট চালু করে শ্রেণি তালিকা রিফ্রেশ করুন।",
                Icons.Default.CloudDownload,
                "রিফ্রেশ",
                { scope.launch { syncRepository.fetchClasses() } },
            )
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each card gets its synced copy by slug, which is null when the class was never
                // downloaded, and is marked active when its slug matches the stored active slug.
                items(classes, key = { it.id }) { row ->
                    ManageClassCard(row, syncMap[row.slug], row.slug == prefsState.activeClassSlug, scope, prefs, onClassActivated, isOnline, syncState, syncRepository)
                }
                // The footer sits after the last class inside the list, so it scrolls with the
                // cards.
                item {
                    ManageClassesFooter(isOnline, syncState, scope, syncRepository, onClassActivated)
                }
                item {
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }
}

@Composable
private fun ManageClassCard(row: AcademicClassEntity, syncedClass: SyncedClassEntity?, active: Boolean, scope: CoroutineScope, prefs: UserPrefs, onClassActivated: () -> Unit, isOnline: Boolean, syncState: SyncProgressState, syncRepository: SyncRepository) {
    // The class name uses the Bangla name when one is present, otherwise the plain name, and takes
    // the accent colour when the class is active.
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Row(modifier = Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            val accent = MaterialTheme.colorScheme.primary
            val color = if (active) accent else MaterialTheme.colorScheme.onSurface
            BanglaText(text = row.bnName ?: row.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, color = color, fontWeight = FontWeight.Bold, lineHeight = 24.sp, maxLines = 2)
            ManageClassActionButton(active, syncedClass, row, scope, prefs, onClassActivated, isOnline, syncState, syncRepository)
        }
    }
}

/**
 * Picks one of four actions from the active flag and the synced copy that ManageClassesScreen
 * looked up by slug. Only the update button depends on connectivity and sync state, so opening or
 * activating a class works offline.
 */
@Composable
private fun ManageClassActionButton(active: Boolean, syncedClass: SyncedClassEntity?, classRow: AcademicClassEntity, scope: CoroutineScope, prefs: UserPrefs, onClassActivated: () -> Unit, isOnline: Boolean, syncState: SyncProgressState, syncRepository: SyncRepository) {
    // Branch order matters: the active class always shows the chip, even when its synced copy
    // holds fewer MCQs than the class list names.
    when {
        active -> T20StatusChip(text = "বর্তমান", icon = Icons.Filled.Check)
        // onClassActivated runs once activateClass has stored the class.
        syncedClass == null -> OutlinedButton(onClick = { scope.launch { activateClass(prefs, classRow, classRow.bnName ?: classRow.name, onClassActivated) } }) { Text("সক্রিয়") }
        // The class list carries no content version, so a synced copy counts as current when it
        // holds at least the MCQs the list names: synced 40 against listed 40 shows "ওপেন", while
        // synced 30 against listed 40 falls through to "আপডেট".
        syncedClass.mcqCount >= classRow.mcqsCount -> Button(onClick = { scope.launch { activateClass(prefs, classRow, classRow.bnName ?: classRow.name, onClassActivated) } }) { Text("ওপেন") }
        else -> Button(enabled = isOnline && !syncState.isSyncing, onClick = { startManageClassesSyncAndStore(scope, classRow, prefs, onClassActivated, syncRepository) }) { Text("আপডেট") }
    }
}

/**
 * Steps run in order inside one coroutine: download, which also stores the class as active, then
 * notify. The callback fires only when the download succeeded.
 */
private fun startManageClassesSyncAndStore(scope: CoroutineScope, classRow: AcademicClassEntity, prefs: UserPrefs, onClassActivated: () -> Unit, syncRepository: SyncRepository) {
    // The scope comes from the screen's rememberCoroutineScope, so leaving the screen cancels a
    // download that is still running.
    scope.launch {
        syncAndActivateClass(syncRepository, classRow, classRow.bnName ?: classRow.name, onClassActivated)
    }
}

/**
 * The action object is built and invoked straight away inside the launched coroutine. While a sync
 * is running the button stays disabled, which keeps a second full download from starting.
 */
@Composable
private fun ManageClassesFooter(isOnline: Boolean, syncState: SyncProgressState, scope: CoroutineScope, syncRepository: SyncRepository, onClassActivated: () -> Unit) {
    // The callback fires only when the download of all classes succeeds. On failure the screen
    // stays as it is.
    OutlinedButton(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), enabled = isOnline && !syncState.isSyncing, onClick = { scope.launch { ManageClassesSyncAction(syncRepository, onClassActivated)() } }) { Text("শ্রেণি তালিকা রিফ্রেশ করুন") }
}

// The settings screen: a top bar, then a scrollable column of cards
// for the theme, the font scale, the daily goal and the offline storage summary.
@Composable
fun SettingsScreen(
    prefs: UserPrefs,
    prefsState: UserPrefsState,
    summary: OfflineSummaryCounts,
    onOpenDrawer: () -> Unit,
    onOpenManageClasses: () -> Unit,
) {
    // Every preference write below is launched on this composition scope, and the displayed values
    // come back through prefsState rather than local state.
    val ctx = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // The drawer callback is passed positionally as the third argument of the top bar.
        T20TopBar("থিম ও সেটিংস", "পড়ার সুবিধা ও ডেইলি গোল", onOpenDrawer)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Card(shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text("থিম", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(8.dp))
                    // The chips follow ThemeMode's declaration order, whose ordinals are the stored
                    // mode values.
                    T20FilterRow(
                        options = ThemeMode.entries.toList(),
                        selected = ThemeMode.entries.getOrElse(prefsState.themeMode) { ThemeMode.SYSTEM },
                        label = { themeModeLabel(it) },
                        onSelect = { ctx.launch { prefs.setThemeMode(it.ordinal) } },
                    )
                }
            }
            Card(shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp)) {
                    // The scale is shown as a whole percentage: a stored 1.35 reads as 135%.
                    Text("ফন্ট সাইজ: ${(prefsState.fontScale * 100).toInt()}%", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    // Each drag event launches its own write. The slider's value is read from
                    // prefsState, so the thumb moves as the stored value updates, not directly
                    // from the drag.
                    Slider(
                        value = prefsState.fontScale,
                        onValueChange = { v -> ctx.launch { prefs.setFontScale(v) } },
                        valueRange = 0.85f..1.35f,
                    )
                }
            }
            Card(shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp)) {
                    // The label shows the stored goal, which is always a whole number of
                    // questions.
                    Text("দৈনিক MCQ টার্গেট: ${prefsState.dailyGoal}টি প্রশ্ন", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    // Slider positions are truncated to an integer before saving: a drag to 42.9
                    // stores 42. The range keeps the goal between 10 and 150.
                    Slider(
                        value = prefsState.dailyGoal.toFloat(),
                        onValueChange = { v -> ctx.launch { prefs.setDailyGoal(v.toInt()) } },
                        valueRange = 10f..150f,
                    )
                }
            }
            Card(shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text("অফলাইন স্টোরেজ সারাংশ", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(6.dp))
                    // The summary counts come from the caller. The last-sync line formats the
                    // stored epoch milliseconds as a relative time.
                    Text(
                        "• MCQ প্রশ্ন: ${summary.mcqs}টি\n• প্রশ্নব্যাংক: ${summary.questionBanks}টি (${summary.qbQuestions} প্রশ্ন)\n• অধ্যায় নোটস: ${summary.notes}টি\n• মডেল টেস্ট: ${summary.modelTests}টি\n• সর্বশেষ সিঙ্ক: ${formatRelativeSyncTime(prefsState.lastSyncEpochMs)}",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(12.dp))
                    // This button is the settings screen's only route to class management.
                    Button(onClick = onOpenManageClasses, shape = RoundedCornerShape(10.dp)) { Text("ক্লাস ফোল্ডার ম্যানেজ") }
                }
            }
        }
    }
}

@Composable
fun AuthScreen(
    api: T20ApiService,
    prefs: UserPrefs,
    prefsState: UserPrefsState,
    enabled: Boolean,
    onBack: () -> Unit
) {
    // All form fields, the loading flag and the error text are local state remembered for this
    // screen instance, so leaving the screen discards them.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var isRegister by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }; var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }; var confirm by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }; var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Opens the Google sign-in page in the browser; reports an error when sign-in is unavailable.
    fun openGoogleAuth() {
        // When sign-in is disabled, the informational offline message is shown in the error slot
        // instead of opening the browser.
        if (!enabled) {
            error = "লগইন ছাড়াই আপনি সম্পূর্ণ অফলাইনে MCQ, নোটস ও প্রশ্নব্যাংক পড়তে পারবেন।"
            return
        }
        // runCatching catches a failed startActivity, for example when no app can handle the link,
        // and shows its message.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://syrenix.example/auth/google")))
        }.onFailure { error = it.message }
    }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).imePadding()) {
        // A stored non-blank token takes priority: a signed-in user sees the profile title
        // whatever the register toggle says.
        T20TopBar(if (prefsState.authToken.isNotBlank()) "আমার প্রোফাইল" else if (isRegister) "নতুন অ্যাকাউন্ট" else "লগইন", onBack = onBack)
        val panelScroll = rememberScrollState()
        Column(Modifier.fillMaxSize().verticalScroll(panelScroll).padding(20.dp).navigationBarsPadding(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The profile card replaces the form entirely. It appears as soon as setAuth stores a
            // token, because prefsState is observed state.
            if (prefsState.authToken.isNotBlank()) {
                Card(shape = RoundedCornerShape(18.dp)) {
                    Column(Modifier.fillMaxWidth().padding(20.dp)) {
                        Text(prefsState.userName.ifBlank { "শিক্ষার্থী" }, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                        Text(prefsState.userEmail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(8.dp)); Text("নির্বাচিত শ্রেণি: ${prefsState.activeClassName}", style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(16.dp))
                        // logoutAndClearAuth ignores a failed server logout, so clearAuth still runs,
                        // for example offline.
                        OutlinedButton(
                            onClick = { scope.launch { logoutAndClearAuth(prefs, api) } },
                            shape = RoundedCornerShape(12.dp)
                        ) { Text("প্রোফাইল থেকে সাইন আউট") }
                    }
                }
            } else {
                // The name field is shown only in register mode, and the same applies to the
                // confirmation and code fields below.
                if (isRegister) { OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("পূর্ণ নাম") }) }
                OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("ইমেইল") }, placeholder = { Text("you@mail.example") })
                OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("পাসওয়ার্ড") }, visualTransformation = PasswordVisualTransformation())
                if (isRegister) {
                    OutlinedTextField(confirm, { confirm = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("পাসওয়ার্ড নিশ্চিত করুন") }, visualTransformation = PasswordVisualTransformation())
                    // The code is uppercased on every keystroke, so typing sch01 stores and sends
                    // SCH01.
                    OutlinedTextField(code, { code = it.uppercase() }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("প্রতিষ্ঠানের কোড (ঐচ্ছিক)") }, placeholder = { Text("উদাহরণ: SCH01") })
                }
                // An error, whether from validation, the network or a missing response field,
                // shows above the submit button until the next submit or mode toggle clears it.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                // loading is set before the coroutine starts, which disables the button at once
                // and prevents a second submit while the request runs.
                Button(onClick = {
                    loading = true; error = null
                    scope.launch {
                        runCatching {
                            if (isRegister) {
                                // A password mismatch throws before any network call, and its
                                // message reaches the user through onFailure.
                                if (password != confirm) error("পাসওয়ার্ড মিলছে না")
                                // A blank code is sent as null so the optional field is left empty
                                // rather than sent as "".
                                val response = api.register(RegisterRequest(name = name.trim(), login = email.trim(), password = password, passwordConfirmation = confirm, referralCode = code.trim().ifBlank { null }))
                                // Anything thrown from here on skips setAuth and onBack and lands
                                // in onFailure, so the screen closes only after credentials are
                                // saved.
                                val body = response.check()
                                // A null token or user throws here, and onFailure shows that
                                // exception's message or the fallback text.
                                prefs.setAuth(body.token!!, body.user!!.name, body.user.email, body.user.id, body.user.isAdmin, body.user.canModerateAi)
                            } else {
                                val response = api.login(LoginRequest(login = email.trim(), password = password))
                                val body = response.check()
                                prefs.setAuth(body.token!!, body.user!!.name, body.user.email, body.user.id, body.user.isAdmin, body.user.canModerateAi)
                            }
                            // onBack runs inside runCatching, so an exception thrown by navigation
                            // would also be shown as a form error.
                            onBack()
                        }.onFailure { error = it.message ?: "পরবর্তীতে আবার চেষ্টা করুন।" }
                        // loading is reset after both success and failure, because runCatching
                        // lets execution continue past a failure.
                        loading = false
                    }
                }, Modifier.fillMaxWidth().height(50.dp), enabled = !loading && enabled, shape = RoundedCornerShape(12.dp)) {
                    Text(if (loading) "অপেক্ষা করুন…" else if (isRegister) "সাইন আপ" else "লগইন")
                }
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    HorizontalDivider(Modifier.weight(1f))
                    Text("  অথবা  ", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                    HorizontalDivider(Modifier.weight(1f))
                }
                // Unlike the submit button, this one stays enabled when sign-in is disabled;
                // openGoogleAuth checks enabled itself and shows the offline message.
                OutlinedButton(
                    onClick = { openGoogleAuth() },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !loading,
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.2.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.55f))
                ) {
                    Text("G", color = Color(0xFFDB4437), fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.width(10.dp))
                    Text(if (isRegister) "Google দিয়ে সাইন আপ করুন" else "Google দিয়ে সাইন ইন করুন", fontWeight = FontWeight.Bold)
                }
                // Switching modes clears the error and the confirmation but keeps the name, email,
                // password and code that were already typed.
                TextButton(onClick = { isRegister = !isRegister; error = null; confirm = "" }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    Text(if (isRegister) "ইতিমধ্যে অ্যাকাউন্ট আছে? লগইন করুন" else "অ্যাকাউন্ট নেই? রেজিস্টার করুন")
                }
                // While sign-in is disabled, the offline-use notice is shown beneath the form.
                if (!enabled) {
                    Text("লগইন ছাড়াই আপনি সম্পূর্ণ অফলাইনে MCQ, নোটস ও প্রশ্নব্যাংক পড়তে পারবেন।", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
