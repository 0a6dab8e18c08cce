/*
 * Shows a list of PDF books and a protected reader for one chosen book. PdfLibraryScreen fills its
 * list from an offline cache and then from the API, filters it by chip and search text, and hands
 * each row to PdfBookItemContent. Setting the shared openPdf state swaps the whole screen for
 * ProtectedPdfReaderScreen. The reader decrypts the stored copy to a temporary file, opens a
 * PdfRenderer on it, and lists PdfPageCard rows. Each row renders one page into its own bitmap
 * under a lock on that shared renderer.
 */
package xyz.syrenix.app.ui.screens

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.OfflinePin
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.pdf.EncryptedPdfStore
import xyz.syrenix.app.data.remote.PdfBookDto
import xyz.syrenix.app.data.remote.PdfLibraryResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Rose as T20Crimson
import xyz.syrenix.app.ui.theme.T20Navy
import xyz.syrenix.app.ui.theme.T20Emerald as T20Success

@Composable
fun PdfLibraryScreen(
    dao: T20Dao,
    api: T20ApiService,
    prefs: UserPrefsState,
    isOnline: Boolean,
    onBack: () -> Unit,
    onOpenReferral: () -> Unit,
    onFullScreenOverlayChanged: (Boolean) -> Unit = {}
) {
    // The context is passed to EncryptedPdfStore, and its flows drive both the offline filter and
    // the downloaded count.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept across recompositions so the collected downloadedIds and progressMap flows come from
    // one store instance.
    val encryptedStore = remember { EncryptedPdfStore(context) }
    // The State objects themselves are also handed to each row, so rows read the newest values
    // without this screen passing plain copies.
    val downloadedIdsState = encryptedStore.downloadedIds.collectAsState()
    val progressMapState = encryptedStore.progressMap.collectAsState()
    val downloadedIds by downloadedIdsState

    // Held as State so loadLibrary's coroutine can assign it after this composition has finished.
    val items = remember { mutableStateOf<List<PdfBookDto>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    var selectedFilter by remember { mutableStateOf("all") }
    var query by remember { mutableStateOf("") }
    // A non-null book makes the reader take over the whole screen (see the early return below).
    val openPdf = remember { mutableStateOf<PdfBookDto?>(null) }

    // Tells the host whenever the reader opens or closes, for example so it can hide its own
    // chrome while the reader is full screen.
    LaunchedEffect(openPdf.value) {
        onFullScreenOverlayChanged(openPdf.value != null)
    }

    // Defined inside the composable, so it reads the isOnline value from the composition that
    // calls it.
    fun loadLibrary() {
        scope.launch {
            // Show the cached list first, then refresh it from the server when online.
            if (items.value.isEmpty()) {
                // Uses the same key that saveCache writes below; a missing or unreadable cache
                // yields null and leaves the list empty.
                OfflineSyncStore.readCache(dao, "pdf_library_list", PdfLibraryResponse::class.java)
                    ?.let { cached -> items.value = cached.data.items }
            }
            // Offline, the cached list (or an empty one) is the final result.
            if (!isOnline) return@launch

            loading.value = true
            try {
                val response = api.getPdfLibrary()
                // A body is used only on a 2xx response; otherwise the list and cache stay as they
                // were.
                response.body()?.takeIf { response.isSuccessful }?.let { body ->
                    items.value = body.items
                    OfflineSyncStore.saveCache(dao, "pdf_library_list", body)
                }
            } catch (e: Exception) {
                // A failed refresh keeps the cached list.
            } finally {
                // Runs after success, failure and cancellation alike, so the spinner never stays
                // on.
                loading.value = false
            }
        }
    }

    // Reloads when connectivity or the auth token changes; the token key suggests the server list
    // can depend on who is signed in.
    LaunchedEffect(isOnline, prefs.authToken) {
        loadLibrary()
    }

    // Recomputed only when one of these four keys changes, not on every recomposition.
    val visibleItems = remember(items.value, selectedFilter, query, downloadedIds) {
        val q = query.trim().lowercase()
        // Example: query "  Math " becomes "math" and matches a title "Basic MATH", or any item
        // whose subject or class name contains it.
        items.value.filter { item ->
            val filterMatch = when (selectedFilter) {
                "premium" -> item.accessType == "premium"
                "free" -> item.accessType != "premium"
                "offline" -> downloadedIds.contains(item.id)
                else -> true
            }
            // Null subject or class names compare as false through == true, so they never match a
            // search but do not throw.
            val searchMatch = q.isBlank() || item.title.lowercase().contains(q) ||
                item.subjectName?.lowercase()?.contains(q) == true ||
                item.className?.lowercase()?.contains(q) == true
            filterMatch && searchMatch
        }
    }

    // When a book is open, only the reader is composed and the early return skips the Scaffold.
    openPdf.value?.let { selected ->
        ProtectedPdfReaderScreen(
            pdf = selected,
            pdfStore = encryptedStore,
            watermarkText = prefs.userEmail.ifBlank { prefs.userName.ifBlank { "SYRENIX Protected PDF" } },
            onClose = { openPdf.value = null }
        )
        return
    }

    Scaffold(
        topBar = {
            T20TopBar(
                title = "📚 PDF লাইব্রেরি (অফলাইন)",
                subtitle = "${items.value.size}টি PDF • ${downloadedIds.size}টি অফলাইনে সেভ • শেয়ার সুরক্ষিত",
                onBack = onBack,
                actions = {
                    IconButton(onClick = { loadLibrary() }) { Icon(Icons.Default.Refresh, "Refresh") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Each keystroke updates query, which is a key of visibleItems and so re-filters the
            // list.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                placeholder = { Text("শুধু PDF সার্চ করুন...") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true,
                shape = RoundedCornerShape(14.dp)
            )
            // The "offline" and "all" chips show live counts, while the premium and free chips
            // show none.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item { FilterChip(selected = selectedFilter == "all", onClick = { selectedFilter = "all" }, label = { Text("সব (${items.value.size})") }) }
                item { FilterChip(selected = selectedFilter == "offline", onClick = { selectedFilter = "offline" }, label = { Text("অফলাইন (${downloadedIds.size})") }) }
                item { FilterChip(selected = selectedFilter == "premium", onClick = { selectedFilter = "premium" }, label = { Text("প্রিমিয়াম") }) }
                item { FilterChip(selected = selectedFilter == "free", onClick = { selectedFilter = "free" }, label = { Text("ফ্রি") }) }
            }
            Spacer(Modifier.height(6.dp))

            // Branch order matters: the spinner shows only for a first load with nothing cached; a
            // refresh over a list keeps showing the list.
            when {
                loading.value && items.value.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                // The empty-state text depends on whether the offline filter emptied the list or
                // no item matched.
                visibleItems.isEmpty() -> T20EmptyStateCard(
                    title = if (selectedFilter == "offline") "কোনো PDF অফলাইনে সেভ করা নেই" else "কোনো PDF পাওয়া যায়নি",
                    message = if (selectedFilter == "offline")
                        "যেকোনো PDF-এর 'অফলাইন সেভ' বাটনে ট্যাপ করলে অ্যাপের ভেতরে নিরাপদে সেভ হবে — ইন্টারনেট ছাড়াই পড়তে পারবেন।"
                    else
                        "অ্যাডমিন প্যানেল থেকে নতুন PDF যুক্ত হলে এখানে দেখাবে।",
                    icon = Icons.Default.PictureAsPdf
                )
                else -> {
                    // weight(1f) lets the list take the space left under the search field and
                    // chips inside the Column.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Items are keyed by id, so ids must be unique, since LazyColumn rejects
                        // duplicate keys.
                        items(visibleItems.size, key = { visibleItems[it].id }) { index ->
                            PdfBookItemContent(
                                visibleItems, index, downloadedIdsState, progressMapState, encryptedStore, scope,
                                onOpenReferral, isOnline, api, openPdf, snackbarHostState,
                            )
                        }
                        // Trailing space so the last card is not flush with the bottom edge.
                        item { Spacer(Modifier.height(24.dp)) }
                    }
                }
            }
        }
    }
}

@Composable
fun ProtectedPdfReaderScreen(
    pdf: PdfBookDto,
    pdfStore: EncryptedPdfStore,
    watermarkText: String,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    // Null when the context is not an Activity; the window flags below are then skipped.
    val activity = context as? Activity
    val tempFile = remember { mutableStateOf<File?>(null) }
    val pfd = remember { mutableStateOf<ParcelFileDescriptor?>(null) }
    val renderer = remember { mutableStateOf<PdfRenderer?>(null) }
    val pageCount = remember { mutableIntStateOf(0) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // The value cycles 0, 1, 2 by the palette button and picks both the background and the page
    // fill colour.
    val readerTheme = remember { mutableIntStateOf(0) } // 0 paper, 1 eye-care, 2 dark
    val zoom = remember { mutableFloatStateOf(1f) }
    val listState = rememberLazyListState()
    // Example: when the fifth row is first visible (index 4) it shows page 5. With pageCount 0 the
    // range is 1..1, so it shows 1 rather than failing coerceIn.
    val currentPage = remember {
        derivedStateOf { (listState.firstVisibleItemIndex + 1).coerceIn(1, pageCount.intValue.coerceAtLeast(1)) }
    }

    // Block screenshots and keep the screen on while the reader is open.
    DisposableEffect(activity) {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings; both flags are
        // removed when the reader leaves composition.
        val window = activity?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Each close runs in runCatching, so calling this twice (from the completion handler and from
    // onDispose) does not throw out of it.
    fun releaseReader() {
        runCatching { renderer.value?.close() }
        runCatching { pfd.value?.close() }
        tempFile.value?.delete()
    }

    // Restarts the load if a different book id is shown.
    LaunchedEffect(pdf.id) {
        // A reader closed while this runs has found nothing to release on dispose. The load still
        // finishes (NonCancellable), and what it opened is released once it ends.
        coroutineContext.job.invokeOnCompletion { cause -> if (cause != null) releaseReader() }
        // NonCancellable keeps the IO work running to the end, so states are never left half set
        // by a cancel in the middle.
        withContext(Dispatchers.IO + NonCancellable) {
            runCatching {
                // A null result from the store throws here, and runCatching routes it to loadError
                // like any other failure.
                val decrypted = pdfStore.decryptToEphemeralReaderFile(pdf.id)!!
                tempFile.value = decrypted
                val descriptor = ParcelFileDescriptor.open(decrypted, ParcelFileDescriptor.MODE_READ_ONLY)
                // The renderer gets its own descriptor on the same file; pfd.value tracks the
                // other one so releaseReader can close it.
                val renderDescriptor = ParcelFileDescriptor.open(decrypted, ParcelFileDescriptor.MODE_READ_ONLY)
                pfd.value = descriptor
                val pdfRenderer = openPdfRenderer(renderDescriptor)
                renderer.value = pdfRenderer
                // pageCount drives both the page list size and the header text.
                pageCount.intValue = pdfRenderer.pageCount
            }.onFailure { loadError.value = it.message ?: "PDF লোড করা যায়নি" }
        }
    }

    // Covers the normal case where the load finished before the reader is closed.
    DisposableEffect(Unit) {
        onDispose { releaseReader() }
    }

    // The watermark moves to the next position every 7 seconds.
    val alignments = remember { listOf(Alignment.TopStart, Alignment.TopEnd, Alignment.BottomEnd, Alignment.BottomStart, Alignment.Center) }
    val waterIndex = remember { mutableIntStateOf(0) }
    // Changes the watermark position every 7 seconds, starting 7 seconds after the reader opens.
    LaunchedEffect(Unit) {
        delay(7_000)
        while (true) {
            // With 5 positions the index runs 0..4 and wraps, so it passes through every corner
            // and the centre every 35 seconds.
            waterIndex.intValue = (waterIndex.intValue + 1) % alignments.size
            delay(7_000)
        }
    }
    // Only the zoom part of the gesture is used. Example: at 1.5 a pinch of 2x gives 3.0, which is
    // clamped to 2.6, and zooming out never goes below 1.
    val transformState = rememberTransformableState { zoomChange, _, _ ->
        zoom.floatValue = (zoom.floatValue * zoomChange).coerceIn(1f, 2.6f)
    }
    // Theme 2 darkens only the space around the pages, because PdfPageCard fills dark-theme pages
    // with white.
    val bgColor = when (readerTheme.intValue) {
        1 -> Color(0xFFF3E9D2)
        2 -> Color(0xFF111318)
        else -> Color(0xFFECEFF4)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(bgColor).statusBarsPadding().navigationBarsPadding()
    ) {
        Surface(color = T20Navy, shadowElevation = 4.dp) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose) { Icon(Icons.Default.ArrowBack, "Back") }
                Column(Modifier.weight(1f)) {
                    Text(pdf.title, color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Shows the loading text until a renderer has reported at least one page.
                    Text(
                        if (pageCount.intValue > 0) "🔒 সুরক্ষিত অফলাইন রিডার • পৃষ্ঠা ${currentPage.value} / ${pageCount.intValue}" else "লোড হচ্ছে...",
                        color = Color(0xFF93C5FD),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // A two-state toggle. Any zoom above 1.2, including a pinch result, resets to 1;
                // anything else jumps to 1.6.
                IconButton(onClick = { zoom.floatValue = if (zoom.floatValue > 1.2f) 1f else 1.6f }) { Icon(Icons.Default.ZoomIn, "Zoom") }
                IconButton(onClick = { readerTheme.intValue = (readerTheme.intValue + 1) % 3 }) { Icon(Icons.Default.Palette, "Reader style") }
            }
        }

        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when {
                // Checked before the renderer, so a failed load shows the error card with a back
                // action instead of a spinner that never ends.
                loadError.value != null -> T20EmptyStateCard(
                    title = "PDF খোলা যায়নি",
                    message = loadError.value!!,
                    icon = Icons.Default.ErrorOutline,
                    actionLabel = "ফিরে যান",
                    onAction = onClose
                )
                renderer.value == null -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                else -> {
                    // Captured once so every page card shares the same renderer instance, which is
                    // also the lock they synchronise on.
                    val pdfRenderer = renderer.value!!
                    // graphicsLayer scales the drawn list around its centre without changing its
                    // layout, and transformable takes the pinch gestures on the list.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxSize()
                            .transformable(transformState)
                            .graphicsLayer(scaleX = zoom.floatValue, scaleY = zoom.floatValue),
                        contentPadding = PaddingValues(10.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The page index is a stable key, because pages never reorder while a book
                        // is open.
                        items(pageCount.intValue, key = { it }) { pageIndex ->
                            PdfPageCard(pdfRenderer, pageIndex, readerTheme.intValue)
                        }
                    }
                    // Placed after the list in the Box so the watermark draws on top of the pages
                    // and moves with waterIndex.
                    Box(
                        Modifier.fillMaxSize().padding(24.dp),
                        contentAlignment = alignments[waterIndex.intValue]
                    ) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = Color.Black.copy(alpha = 0.16f)
                        ) {
                            Text(
                                watermarkText,
                                color = Color.White.copy(alpha = 0.45f),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun PdfPageCard(renderer: PdfRenderer, pageIndex: Int, readerTheme: Int) {
    // Keyed so a new page or theme starts with no bitmap and shows the placeholder until its
    // render finishes.
    val bitmapState = remember(pageIndex, readerTheme) { mutableStateOf<Bitmap?>(null) }
    // Renders again whenever the page index or theme changes.
    LaunchedEffect(pageIndex, readerTheme) {
        val rendered = withContext(Dispatchers.IO) {
            // PdfRenderer allows only one open page at a time.
            synchronized(renderer) {
                // use closes the page even if rendering throws, so the next caller can open a
                // page.
                renderer.openPage(pageIndex).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                    // The fill must come before render, since rendering draws onto the existing
                    // pixels and areas the page leaves transparent show this colour.
                    bitmap.eraseColor(
                        if (readerTheme == 1) android.graphics.Color.rgb(0xF3, 0xE9, 0xD2) else android.graphics.Color.WHITE
                    )
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    bitmap
                }
            }
        }
        // Assigned in the effect's own context after the IO switch returns.
        bitmapState.value = rendered
    }
    // Recycle the page bitmap when the row leaves composition or its keys change.
    DisposableEffect(pageIndex, readerTheme) {
        onDispose {
            // Frees the old bitmap's pixels at once instead of waiting for garbage collection.
            bitmapState.value?.recycle()
            bitmapState.value = null
        }
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        val bitmap = bitmapState.value
        // The isRecycled check stops a bitmap that was already recycled from being drawn.
        if (bitmap == null || bitmap.isRecycled) {
            // A fixed 420dp placeholder gives unrendered rows some height, so the list does not
            // collapse while pages load.
            Box(Modifier.fillMaxWidth().height(420.dp).background(Color.White), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(strokeWidth = 2.dp)
            }
        } else {
            // FillWidth scales the page to the card width and keeps its aspect ratio for the
            // height.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "Page ${pageIndex + 1}",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
        }
    }
}
