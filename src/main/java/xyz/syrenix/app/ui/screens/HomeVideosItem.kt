/*
 * Renders one home-screen list entry that shows the video section: a header row with a link to the
 * full video list, a banner, a horizontally swipeable row of video cards and a row of page dots.
 * The pager and the dots share one pager state, so the dot that is highlighted follows the page
 * the user has swiped to. Every player, download, offline and AI argument is passed unchanged to
 * each page's card. The number of pages and the visibility of the dots are both read from the
 * current size of homeVideos.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.ui.theme.t20Indigo

/**
 * HomeScreen lazy-list item: the guideline and video class header, a pager of
 * video cards and, when there is more than one video, page indicator dots.
 */
@Composable
internal fun LazyItemScope.HomeVideosItem(
    homeVideos: State<List<VideoEntity>>,
    isDark: Boolean,
    onNavigate: (String) -> Unit,
    prefs: UserPrefsState,
    onOpenProfile: () -> Unit,
    isOnline: Boolean,
    scope: CoroutineScope,
    api: T20ApiService,
    context: Context,
    downloadedVideoIds: State<Set<Int>>,
    activeVideo: MutableState<HomeActiveVideo?>,
    snackbarHostState: SnackbarHostState,
    loadingVideoId: MutableState<Int?>,
    onAskT20Ai: (T20AiVideoContext) -> Unit
) {
    // The page count is a lambda that reads homeVideos.value, so the pager picks up a longer or
    // shorter list on recomposition; an empty list gives zero pages.
    val pagerState = rememberPagerState(pageCount = { homeVideos.value.size })
    // The 10dp spacing separates the header, the banner, the pager and the dots.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This is a decorative 34dp circle with a blue gradient behind a play icon.
            Box(
                Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.linearGradient(
                            listOf(Color(0xFF3B82F6), Color(0xFF1D4ED8))
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The content description is null, so accessibility services skip this icon.
                Icon(
                    Icons.Filled.PlayArrow,
                    null,
                    Modifier.size(20.dp),
                    tint = Color.White
                )
            }
            // weight(1f) lets the title take all remaining width, which pushes the chevron button
            // to the row's end.
            Text(
                "গাইডলাইন ও ভিডিও ক্লাস",
                Modifier.weight(1f),
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleMedium
            )
            // The whole 34dp circle is the click target and opens the "videos" route; its fill
            // switches between a dark and a light shade with isDark.
            Surface(
                onClick = { onNavigate("videos") },
                modifier = Modifier.size(34.dp),
                shape = CircleShape,
                color = if (isDark) Color(0xFF1E2D4A) else Color(0xFFE0EAFF)
            ) {
                // The inner Box centres the chevron inside the circular Surface.
                Box(Modifier.size(34.dp), contentAlignment = Alignment.Center) {
                    Icon(
                        Icons.Outlined.ChevronRight,
                        null,
                        Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = t20Indigo
        ) {
            Box(Modifier.fillMaxWidth().padding(12.dp)) {
                Text(
                    "Under construction. The structure of this section will be organized soon according to friends' needs.",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        // With more than one video, the 52dp end padding leaves part of the next card visible as a
        // swipe hint; a single video gets no padding and fills the width. The 12dp page spacing
        // separates neighbouring cards.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(
                end = if (homeVideos.value.size > 1) 52.dp else 0.dp
            ),
            pageSpacing = 12.dp
        ) { videoPage ->
            // Each page is the home video card: it opens the player through activeVideo, offers
            // the AI hand-off and shows the offline/private badges.
            VideoPagerItem(
                prefs, isDark, onOpenProfile, isOnline, scope, api, context, homeVideos,
                downloadedVideoIds, activeVideo, snackbarHostState, loadingVideoId, onAskT20Ai
            )(videoPage)
        }
        // Dots appear only when there is something to swipe to, so zero or one video shows none.
        if (homeVideos.value.size > 1) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The dot count is capped at 10. With 15 videos, 10 dots are drawn, and while
                // pages 10 to 14 are showing, no dot matches currentPage, so none is highlighted.
                val pageCount = homeVideos.value.size.coerceAtMost(10)
                repeat(pageCount) { idx ->
                    val isActive = pagerState.currentPage == idx
                    // The active dot is 8dp and blue, and inactive dots are 6dp in the outline
                    // colour at 40% alpha. With 3dp horizontal padding on each side, adjacent dots
                    // sit 6dp apart.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 3.dp, vertical = 0.dp)
                            .size(if (isActive) 8.dp else 6.dp)
                            .clip(CircleShape)
                            .background(
                                if (isActive) Color(0xFF3B82F6)
                                else MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
                            )
                    )
                }
            }
        }
    }
}
