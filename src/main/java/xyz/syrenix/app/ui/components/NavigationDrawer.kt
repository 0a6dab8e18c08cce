/*
 * Builds the app's modal navigation drawer in Jetpack Compose: a gradient header with logo, user
 * identity and active-class chip, three groups of route entries, and a card that reports offline
 * data and sync progress. The caller owns all state and passes it in as `UserPrefsState`,
 * `OfflineSummaryCounts`, `SyncProgressState` and an online flag. User actions go back out only
 * through the `onClose`, `onNavigate` and `onSyncNow` callbacks. The private helpers are stateless
 * pieces the main sheet arranges top to bottom inside one scrolling column.
 */
package xyz.syrenix.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BookmarkAdded
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Style
import androidx.compose.material.icons.filled.TrackChanges
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.R
import xyz.syrenix.app.data.local.OfflineSummaryCounts
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Navy

/**
 * Renders the whole drawer from the given state. Each entry is marked selected by comparing its
 * route string with `currentRoute`, and taps report that same string through `onNavigate`. This
 * function never calls `onClose` after a navigation, so closing the drawer then is up to whatever
 * handles `onNavigate`.
 */
@Composable
fun T20NavigationDrawerSheet(
    currentRoute: String,
    prefs: UserPrefsState,
    summary: OfflineSummaryCounts,
    syncState: SyncProgressState,
    isOnline: Boolean,
    onClose: () -> Unit,
    onNavigate: (String) -> Unit,
    onSyncNow: () -> Unit
) {
    // The sheet is given zero window insets so it adds no system-bar padding of its own. The
    // header and the scrolling column below add the status-bar and navigation-bar padding
    // themselves, which lets the gradient reach under the status bar. The width is capped at 316dp
    // but can shrink on narrower screens.
    ModalDrawerSheet(
        modifier = Modifier
            .widthIn(max = 316.dp)
            .fillMaxHeight(),
        drawerContainerColor = MaterialTheme.colorScheme.surface,
        windowInsets = WindowInsets(0, 0, 0, 0)
    ) {
        // The entries plus the sync card can be taller than the screen, hence the vertical scroll.
        // `navigationBarsPadding` comes after the scroll, so the inset is added to the end of the
        // scrolled content and the last spacer clears the navigation bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
        ) {
            // Modifier order matters here. The background is applied before `statusBarsPadding`,
            // so the gradient paints behind the status bar while the header content starts below
            // it. Swapping the two would leave an unpainted strip at the top.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.linearGradient(listOf(T20Navy, T20Indigo)))
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 16.dp)
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // `SpaceBetween` keeps the logo and title group at the start and the close
                    // button at the far end, whatever the title width.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Surface(
                                modifier = Modifier.size(44.dp),
                                shape = RoundedCornerShape(12.dp),
                                color = Color.White
                            ) {
                                DrawerLogo()
                            }
                            Spacer(Modifier.width(12.dp))
                            Column {
                                Text("SYRENIX", color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                                Text("100% অফলাইন স্টাডি অ্যাপ", color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        // The close control is a clickable circular surface rather than an
                        // `IconButton`, so its 38dp size and translucent white fill come straight
                        // from this call.
                        Surface(
                            onClick = onClose,
                            shape = CircleShape,
                            color = Color.White.copy(alpha = 0.18f),
                            modifier = Modifier.size(38.dp)
                        ) {
                            CloseIcon()
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // `weight(1f)` gives the name and email only the width left after the
                        // class chip is measured. Long text is then ellipsized instead of pushing
                        // the chip out of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            // `ifBlank` also treats whitespace-only values as missing, so a name
                            // like "  " shows the fixed fallback text. The email line below does
                            // the same.
                            Text(
                                text = prefs.userName.ifBlank { "গেস্ট শিক্ষার্থী" },
                                color = Color.White,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.titleSmall
                            )
                            Text(
                                text = prefs.userEmail.ifBlank { "অ্যাকাউন্ট ছাড়াই অফলাইনে পড়ুন" },
                                color = Color.White.copy(alpha = 0.78f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // The class chip is omitted entirely when no class is set, and the
                        // identity column then takes the full row.
                        if (prefs.activeClassName.isNotBlank()) {
                            Surface(
                                shape = RoundedCornerShape(16.dp),
                                color = T20Emerald
                            ) {
                                ActiveClassLabel(prefs)
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            DrawerGroupHeader("অধ্যয়ন ও অনুশীলন")
            // Route strings must match the values the caller passes as `currentRoute` exactly,
            // including case. For example, if `currentRoute` is "Home", no entry is highlighted,
            // because "home" != "Home". A new entry needs the same string in both its selected
            // check and its `onNavigate` call.
            DrawerItem("হোম / শ্রেণি হাব", Icons.Default.Home, currentRoute == "home") { onNavigate("home") }
            DrawerItem("স্টাডি ট্র্যাকার (Study Tracker)", Icons.Default.TrackChanges, currentRoute == "study_tracker") { onNavigate("study_tracker") }
            DrawerItem("ফোকাস শিল্ড ও স্ক্রিন টাইম", Icons.Default.Shield, currentRoute == "focus_shield") { onNavigate("focus_shield") }
            DrawerItem("প্রশ্নব্যাংক (Question Bank)", Icons.Default.LibraryBooks, currentRoute == "question_banks") { onNavigate("question_banks") }
            DrawerItem("মডেল টেস্ট (Model Test)", Icons.Default.Quiz, currentRoute == "model_tests") { onNavigate("model_tests") }
            DrawerItem("অফলাইন সেল্ফ টেস্ট (Self Test)", Icons.Default.AutoAwesome, currentRoute == "self_test") { onNavigate("self_test") }
            DrawerItem("লাইভ এক্সাম ও মেধাতালিকা", Icons.Default.EmojiEvents, currentRoute == "live_exams") { onNavigate("live_exams") }
            DrawerItem("✨ স্মার্ট ফ্ল্যাশকার্ড", Icons.Default.Style, currentRoute == "flashcards") { onNavigate("flashcards") }
            DrawerItem("📚 PDF লাইব্রেরি (অফলাইন)", Icons.Default.PictureAsPdf, currentRoute == "pdf_library") { onNavigate("pdf_library") }
            DrawerItem("📊 পারফরম্যান্স অ্যানালাইসিস", Icons.Default.TrendingUp, currentRoute == "performance") { onNavigate("performance") }
            DrawerItem("🎁 বন্ধুকে রেফার (+৭ দিন ফ্রি)", Icons.Default.CardGiftcard, currentRoute == "referral") { onNavigate("referral") }
            DrawerItem("ভুল প্রশ্ন ও বুকমার্ক (Revision)", Icons.Default.BookmarkAdded, currentRoute == "revision") { onNavigate("revision") }

            HorizontalDivider(Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            DrawerGroupHeader("রিসোর্স ও সার্চ")
            DrawerItem("অফলাইন সার্চ", Icons.Default.Search, currentRoute == "search") { onNavigate("search") }
            DrawerItem("নোটিশ ও আপডেট", Icons.Default.Notifications, currentRoute == "notifications") { onNavigate("notifications") }
            DrawerItem("ভিডিও ক্লাস", Icons.Default.PlayCircleOutline, currentRoute == "videos") { onNavigate("videos") }
            DrawerItem("কোর্সসমূহ (Courses)", Icons.Default.WorkspacePremium, currentRoute == "courses") { onNavigate("courses") }
            DrawerItem("ব্লগ ও সাজেশন", Icons.Default.Article, currentRoute == "blogs") { onNavigate("blogs") }

            HorizontalDivider(Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            DrawerGroupHeader("অ্যাপ ও সেটিংস")
            DrawerItem("শ্রেণি পরিবর্তন ও ডাউনলোড", Icons.Default.CloudDownload, currentRoute == "manage_classes") { onNavigate("manage_classes") }
            DrawerItem("থিম ও ফন্ট সেটিংস", Icons.Default.Tune, currentRoute == "settings") { onNavigate("settings") }
            // Only the label depends on login state: a blank `authToken` shows the login text,
            // anything else the profile text. Both cases navigate to the same "auth" route.
            DrawerItem(if (prefs.authToken.isBlank()) "লগইন / রেজিস্টার" else "আমার প্রোফাইল", Icons.Default.Person, currentRoute == "auth") { onNavigate("auth") }

            Spacer(Modifier.height(12.dp))
            // The card's fill and border use theme colors at reduced alpha (0.55 and 0.45), so it
            // follows light and dark schemes without fixed colors.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.45f))
            ) {
                SyncCardContent(syncState, isOnline, onSyncNow, prefs, summary)
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * Group titles are plain text in the primary color. They are not clickable and take no part in
 * selection.
 */
@Composable
private fun DrawerGroupHeader(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * `selected` drives two things: the `NavigationDrawerItem` highlight and a bold label, so the
 * active entry stands out even where the highlight color is faint. The icon has a null content
 * description because the label text already names the entry for screen readers.
 */
@Composable
private fun DrawerItem(label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    NavigationDrawerItem(
        label = {
            Text(
                label,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
            )
        },
        selected = selected,
        onClick = onClick,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
        icon = { Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp)) },
        shape = RoundedCornerShape(12.dp)
    )
}

/**
 * Shows one count above its caption. The value comes in already formatted as a string, so this
 * helper does no number formatting.
 */
@Composable
private fun SyncMiniStat(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/** The app logo inside the header's white tile. */
@Composable
private fun DrawerLogo() {
    Image(
        painter = painterResource(R.drawable.t20_logo),
        contentDescription = "SYRENIX",
        modifier = Modifier.fillMaxSize().padding(6.dp),
        contentScale = ContentScale.Fit
    )
}

/**
 * Fills the 38dp circular surface and centers a 20dp icon in it, which keeps the glyph in the
 * middle of the tap target. The content description gives screen readers a name for the button.
 */
@Composable
private fun CloseIcon() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(Icons.Default.Close, contentDescription = "বন্ধ করুন", tint = Color.White, modifier = Modifier.size(20.dp))
    }
}

/**
 * Body of the sync card: what is stored offline, when the class last synced, and the sync button.
 * The button stays disabled while a sync runs; its label shows the progress.
 */
@Composable
private fun SyncCardContent(
    syncState: SyncProgressState,
    isOnline: Boolean,
    onSyncNow: () -> Unit,
    prefs: UserPrefsState,
    summary: OfflineSummaryCounts
) {
    // Content order is fixed: counts, last-sync time, optional pending line, optional progress
    // bar, then the button. The two optional rows appear and disappear without the button moving
    // sideways.
    Column(modifier = Modifier.padding(14.dp)) {
        Text("অফলাইন ডেটা", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
            // Counts go through `Int.toString`, so they appear as plain ASCII digits with no
            // grouping. For example, 1250 shows as "1250".
            SyncMiniStat("MCQ", summary.mcqs.toString())
            SyncMiniStat("প্রশ্নব্যাংক", summary.questionBanks.toString())
            SyncMiniStat("নোটস", summary.notes.toString())
            SyncMiniStat("মডেল টেস্ট", summary.modelTests.toString())
        }
        Spacer(Modifier.height(10.dp))
        Text(
            "সর্বশেষ সিঙ্ক: ${formatRelativeSyncTime(prefs.lastSyncEpochMs)}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // The pending-actions line appears only for a count of one or more. Zero or a negative
        // value hides it.
        if (summary.pendingActions > 0) {
            Text(
                "${summary.pendingActions}টি কাজ সিঙ্কের অপেক্ষায়",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The progress bar exists only while `isSyncing` is true. `percent` is clamped before
        // scaling, so 130 becomes 100 and draws as 1.0f, and -5 becomes 0 and draws as 0f. Passing
        // progress as a lambda lets the bar read the current value when it draws.
        if (syncState.isSyncing) {
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(
                progress = { syncState.percent.coerceIn(0, 100) / 100f },
                modifier = Modifier.fillMaxWidth()
            )
        }
        Spacer(Modifier.height(10.dp))
        // The button is disabled only while a sync is running. `isOnline` does not disable it; it
        // is passed only to the label, so a tap while offline still calls `onSyncNow`.
        Button(
            onClick = onSyncNow,
            enabled = !syncState.isSyncing,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp)
        ) {
            SyncStatusLabel(syncState, isOnline)
        }
    }
}
