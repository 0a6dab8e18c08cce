/*
 * Draws the home screen: a gradient header with round action buttons, a sync banner, and a
 * scrolling list of study, promo, leaderboard and video sections. No state is held here. Plain
 * values, read-only State objects and callbacks flow in from the caller, and the MutableState
 * holders for the scorer period, scorer list, loading flags, active video and loading video id are
 * passed unchanged to the section items, which read and write them. The class stores the same
 * arguments so a caller can build it once and later invoke it with only the scaffold padding. Its
 * invoke forwards every stored value, in order, to the composable function.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TopScorerDto
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.ui.components.BackgroundSyncBanner

/**
 * Lays the screen out as a Column: header, then the banner, then a LazyColumn that takes the
 * remaining height. Reading homeVideos.value during composition ties the video section to that
 * State, so the section appears or disappears when the list changes.
 */
@Composable
internal fun HomeScreenContent(
    scaffoldPad: PaddingValues,
    isDark: Boolean,
    syncState: SyncProgressState,
    isOnline: Boolean,
    prefs: UserPrefsState,
    todaySolved: Int,
    streakDays: Int,
    onNavigate: (String) -> Unit,
    totalMistakes: Int,
    onSyncNow: () -> Unit,
    homeVideos: State<List<VideoEntity>>,
    downloadedVideoIds: State<Set<Int>>,
    onOpenProfile: () -> Unit,
    scope: CoroutineScope,
    api: T20ApiService,
    context: Context,
    onAskT20Ai: (T20AiVideoContext) -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenClassPicker: () -> Unit,
    onToggleDayNight: () -> Unit,
    onOpenSearch: () -> Unit,
    scorerPeriod: MutableState<String>,
    topScorers: MutableState<List<TopScorerDto>>,
    loadingScorers: MutableState<Boolean>,
    activeVideo: MutableState<HomeActiveVideo?>,
    snackbarHostState: SnackbarHostState,
    loadingVideoId: MutableState<Int?>
) {
    // Padding comes before background, so the background colour fills only the area inside the
    // scaffold insets.
    Column(
        Modifier
            .fillMaxSize()
            .padding(scaffoldPad)
            .background(MaterialTheme.colorScheme.background)
    ) {
        // ── Compact header ─────────────────
        Box(
            Modifier
                .fillMaxWidth()
                .background(
                    Brush.linearGradient(
                        if (isDark) listOf(Color(0xFF152A6B), Color(0xFF1D4ED8))
                        else listOf(Color(0xFF1E3A8A), Color(0xFF2563EB))
                    )
                )
                .statusBarsPadding()
                .padding(horizontal = 10.dp, vertical = 10.dp)
        ) {
            // Header row: a fixed-size menu button on the left, the weighted title block in the
            // middle, and four 36dp circular buttons on the right separated by 6dp spacers.
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 38dp button gives a larger touch target around the 22dp icon.
                IconButton(onClick = onOpenDrawer, modifier = Modifier.size(38.dp)) {
                    Icon(Icons.Default.Menu, "Menu", tint = Color.White, modifier = Modifier.size(22.dp))
                }
                // weight(1f) gives the title block all width the fixed-size buttons leave over.
                // Because clickable comes before padding, the padded edges also open the class
                // picker.
                Column(
                    Modifier
                        .weight(1f)
                        .clickable { onOpenClassPicker() }
                        .padding(horizontal = 6.dp)
                ) {
                    // The brand text is fixed; it does not depend on prefs or theme.
                    Text(
                        "SYRENIX",
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Black,
                        color = Color.White,
                        letterSpacing = 0.5.sp
                    )
                    // The class name with a down arrow hints that tapping opens the class picker.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // ifBlank catches both an empty name and a name of only whitespace and
                        // shows a fixed Bengali label instead, so the row never collapses to just
                        // the arrow. Long names are cut to one line with an ellipsis.
                        Text(
                            prefs.activeClassName.ifBlank { "শ্রেণি নির্বাচন" },
                            fontSize = 11.5.sp,
                            color = Color(0xFFBFDBFE),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Bold
                        )
                        Icon(
                            Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            tint = Color(0xFFBFDBFE),
                            modifier = Modifier.size(15.dp)
                        )
                    }
                }
                // A Surface with onClick makes the whole circle the tap target. It uses a slightly
                // brighter fill and a thin border than the search and notification buttons.
                Surface(
                    onClick = onToggleDayNight,
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    color = Color.White.copy(alpha = 0.18f),
                    border = BorderStroke(1.dp, Color.White.copy(alpha = 0.25f))
                ) {
                    // The icon inside reflects the current isDark value. The caller's
                    // onToggleDayNight must change that value for the icon to update.
                    DayNightToggle(isDark = isDark)
                }
                Spacer(Modifier.width(6.dp))
                // Search gets its own callback instead of a route string.
                Surface(
                    onClick = onOpenSearch,
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    color = Color.White.copy(alpha = 0.16f)
                ) {
                    Icon(Icons.Default.Search, "Search", tint = Color.White, modifier = Modifier.size(20.dp))
                }
                Spacer(Modifier.width(6.dp))
                // Notifications reuse the generic onNavigate with the fixed route "notifications"
                // rather than a dedicated callback.
                Surface(
                    onClick = { onNavigate("notifications") },
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    color = Color.White.copy(alpha = 0.16f)
                ) {
                    Icon(Icons.Default.Notifications, "Notifications", tint = Color.White, modifier = Modifier.size(20.dp))
                }
                Spacer(Modifier.width(6.dp))
                // The profile circle has a white fill and a 2dp amber ring so the avatar stands
                // out on the blue gradient.
                Surface(
                    onClick = onOpenProfile,
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    color = Color.White,
                    border = BorderStroke(2.dp, Color(0xFFFBBF24))
                ) {
                    ProfileAvatar(prefs = prefs)
                }
            }
        }


        // Background sync banner sits outside the padded LazyColumn so it
        // stays edge-to-edge, just below the header.
        BackgroundSyncBanner(syncState, isOnline)

        // Horizontal content padding is applied inside the list, so the banner above can stay edge
        // to edge. spacedBy(16.dp) puts a gap between sections only, not before the first one or
        // after the last.
        LazyColumn(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // ═══ HERO STREAK CARD ═══
            item(key = "hero_streak", contentType = "hero") {
                // The hero card receives the counters and the sync callback directly and is
                // rebuilt whenever any of them change.
                HeroStreakCard(
                    prefs = prefs,
                    todaySolved = todaySolved,
                    isDark = isDark,
                    streakDays = streakDays,
                    onNavigate = onNavigate,
                    onSyncNow = onSyncNow,
                    totalMistakes = totalMistakes,
                    isOnline = isOnline
                )
            }

            // ═══ STUDY HUB ROW ═══
            item(key = "study_hub", contentType = "grid") {
                // HomeScreenFeatureItems is constructed with its inputs and then invoked with
                // `this`, the item's LazyItemScope, as its only argument. AnswerStatsItem and
                // TopScorersItem below follow the same build-then-invoke pattern.
                HomeScreenFeatureItems(isDark = isDark, onNavigate = onNavigate, totalMistakes = totalMistakes)(this)
            }

            // ═══ REFERRAL PROMO ═══
            item(key = "referral_promo", contentType = "promo") {
                // The referral card only needs navigation.
                ReferralPromoCard(onNavigate = onNavigate)
            }

            // ═══ REVISION SECTION ═══
            item(key = "revision_section", contentType = "grid") {
                // It shares contentType "grid" with the study hub item, so the list can reuse
                // composition slots between them.
                AnswerStatsItem(isDark = isDark, onNavigate = onNavigate)(this)
            }

            // ═══ TOP SCORERS PODIUM ═══
            item(key = "top_scorers_podium", contentType = "podium") {
                // The three scorer MutableState holders pass down as they are. Whatever
                // TopScorersItem writes to them lives in the caller's state and survives this item
                // leaving the viewport.
                TopScorersItem(
                    isDark = isDark,
                    onNavigate = onNavigate,
                    scorerPeriod = scorerPeriod,
                    topScorers = topScorers,
                    loadingScorers = loadingScorers
                )(this)
            }

            // ═══ LATEST VIDEO LECTURE ═══ shown only when there are videos.
            if (homeVideos.value.isNotEmpty()) {
                // Because of the surrounding check, this keyed item exists only while homeVideos
                // holds at least one entry. An empty list adds no video item at all.
                item(key = "featured_videos_bottom", contentType = "videos") {
                    // The video section gets the coroutine scope, API service, context and
                    // snackbar host so it can do its own work. It also gets activeVideo and
                    // loadingVideoId to report which video is open or loading.
                    HomeVideosItem(
                        homeVideos = homeVideos,
                        isDark = isDark,
                        onNavigate = onNavigate,
                        prefs = prefs,
                        onOpenProfile = onOpenProfile,
                        isOnline = isOnline,
                        scope = scope,
                        api = api,
                        context = context,
                        downloadedVideoIds = downloadedVideoIds,
                        activeVideo = activeVideo,
                        snackbarHostState = snackbarHostState,
                        loadingVideoId = loadingVideoId,
                        onAskT20Ai = onAskT20Ai
                    )
                }
            }

            // A trailing 20dp spacer; together with the 14dp vertical content padding, it lets the
            // last section scroll clear of the bottom edge.
            item(key = "bottom_pad") { Spacer(Modifier.height(20.dp)) }
        }

    }
}

/**
 * Holds every argument of the composable except scaffoldPad, which is usually known only inside a
 * Scaffold's content lambda.
 */
internal class HomeScreenContent(
    private val isDark: Boolean,
    private val syncState: SyncProgressState,
    private val isOnline: Boolean,
    private val prefs: UserPrefsState,
    private val todaySolved: Int,
    private val streakDays: Int,
    private val onNavigate: (String) -> Unit,
    private val totalMistakes: Int,
    private val onSyncNow: () -> Unit,
    private val homeVideos: State<List<VideoEntity>>,
    private val downloadedVideoIds: State<Set<Int>>,
    private val onOpenProfile: () -> Unit,
    private val scope: CoroutineScope,
    private val api: T20ApiService,
    private val context: Context,
    private val onAskT20Ai: (T20AiVideoContext) -> Unit,
    private val onOpenDrawer: () -> Unit,
    private val onOpenClassPicker: () -> Unit,
    private val onToggleDayNight: () -> Unit,
    private val onOpenSearch: () -> Unit,
    private val scorerPeriod: MutableState<String>,
    private val topScorers: MutableState<List<TopScorerDto>>,
    private val loadingScorers: MutableState<Boolean>,
    private val activeVideo: MutableState<HomeActiveVideo?>,
    private val snackbarHostState: SnackbarHostState,
    private val loadingVideoId: MutableState<Int?>
)  {
    /**
     * Lets an instance be called like a function, supplying the scaffold padding at composition
     * time.
     */
    @Composable
    operator fun invoke(scaffoldPad: PaddingValues)  {
        // The call goes to the top-level composable, since its argument list starts with
        // PaddingValues and does not fit the constructor. Arguments are positional, so their order
        // must match the function's parameters. For example, swapping onOpenDrawer and
        // onOpenClassPicker, both () -> Unit, would still compile but wire the menu button to the
        // class picker.
        HomeScreenContent(
            scaffoldPad,
            isDark,
            syncState,
            isOnline,
            prefs,
            todaySolved,
            streakDays,
            onNavigate,
            totalMistakes,
            onSyncNow,
            homeVideos,
            downloadedVideoIds,
            onOpenProfile,
            scope,
            api,
            context,
            onAskT20Ai,
            onOpenDrawer,
            onOpenClassPicker,
            onToggleDayNight,
            onOpenSearch,
            scorerPeriod,
            topScorers,
            loadingScorers,
            activeVideo,
            snackbarHostState,
            loadingVideoId
        )
    }
}
