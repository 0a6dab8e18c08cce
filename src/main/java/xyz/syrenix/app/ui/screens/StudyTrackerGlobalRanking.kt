/*
 * Shows a paged global ranking of study-tracker students that can be filtered by class and by
 * zone, reading a locally cached copy first and refreshing it from the server when online. The
 * composable keeps the filter and page choices in remembered state. A LaunchedEffect watches those
 * values and calls the local load function, which fills the shared data, cachedAtMs and loading
 * state that the layout below reads. OfflineCopyBanner formats the time of a cached copy for the
 * banner shown while offline.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.GlobalTrackerClassDto
import xyz.syrenix.app.data.remote.GlobalTrackerDashboardResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Indigo

@Composable
fun GlobalTrackerRankingSection(
    dao: T20Dao,
    api: T20ApiService,
    isOnline: Boolean,
) {
    val scope = rememberCoroutineScope()
    // The slug "all" means no class filter and is sent to the API as is; the "all" chip sets it
    // back.
    var selectedClass by remember { mutableStateOf("all") }
    // Null means every zone; any other value is one of the zone names listed in the zone chip row.
    var selectedZone by remember { mutableStateOf<String?>(null) }
    // Pages are counted from 1, and every filter change resets this to 1.
    var currentPage by remember { mutableStateOf(1) }
    var loading by remember { mutableStateOf(false) }
    // This holds the page being shown, whether it came from the cache or the network; null means
    // nothing is available yet.
    var data by remember { mutableStateOf<GlobalTrackerDashboardResponse?>(null) }
    // This is the time of the copy being shown: the cache's stored time, or the current clock
    // after a fresh fetch. The offline banner needs it.
    var cachedAtMs by remember { mutableStateOf<Long?>(null) }
    // This keeps the last non-empty class list, so the class chips stay visible when the current
    // response is null or has no classes.
    var knownClasses by remember { mutableStateOf<List<GlobalTrackerClassDto>>(emptyList()) }

    // Shows the cached page first, then refreshes it from the server when online.
    fun load(cls: String, zone: String?, page: Int) {
        scope.launch {
            // Zone-filtered pages get their own cache entry. For example, class "ssc" with zone
            // "green" on page 2 is keyed as "ssc_green" page 2, while with no zone it uses "ssc"
            // page 2.
            val ck = OfflineSyncStore.keyGlobalTracker(if (zone == null) cls else "${cls}_$zone", page)
            val cached = OfflineSyncStore.readCache(dao, ck, GlobalTrackerDashboardResponse::class.java)
            if (cached != null) {
                data = cached.data
                cachedAtMs = cached.updatedAtMs
            } else {
                // When nothing is cached, the previous selection's rows are cleared, so they are
                // never shown under the new filter.
                data = null
                cachedAtMs = null
            }
            // When offline, loading stops here and the cached copy (or nothing) is what the screen
            // shows.
            if (!isOnline) return@launch
            // The spinner appears only when there is nothing cached to show, so a cached page
            // stays on screen while it refreshes in the background.
            loading = cached == null
            try {
                val r = api.getGlobalTrackerDashboard(classSlug = cls, zone = zone, page = page)
                // Several loads can be in flight after quick filter or page changes. The lambda
                // reads the current selection state, so a response is applied and cached only if
                // it still matches what the user is looking at, and late responses are dropped.
                if (r.isSuccessful && r.body() != null && cls == selectedClass && zone == selectedZone && page == currentPage) {
                    data = r.body()
                    cachedAtMs = System.currentTimeMillis()
                    OfflineSyncStore.saveCache(dao, ck, r.body()!!)
                }
            } catch (_: Exception) {
                // keep cached data
            } finally {
                // This runs on success, on an ignored response and on exceptions alike, so the
                // spinner is always cleared.
                loading = false
            }
        }
    }

    // Keyed on class, zone, page and connectivity, so coming back online refetches the page being
    // shown. The work runs in the remembered scope, so this effect finishes as soon as the load is
    // launched.
    LaunchedEffect(selectedClass, selectedZone, currentPage, isOnline) {
        // This only starts the coroutine, so it returns at once; the data arrives later through
        // state changes.
        load(selectedClass, selectedZone, currentPage)
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The banner appears only when offline and a cached copy was found. Online, or with
        // nothing cached, it is hidden.
        if (!isOnline && cachedAtMs != null) OfflineCopyBanner("📴 অফলাইন ক্যাশ মেধাতালিকা", cachedAtMs!!)
        // When the response has a non-empty class list it replaces knownClasses; otherwise the
        // last known list is used.
        val classes = data?.classes?.takeIf { it.isNotEmpty() }?.also { knownClasses = it } ?: knownClasses
        if (classes.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    FilterChip(
                        selected = selectedClass == "all",
                        onClick = {
                            selectedClass = "all"
                            currentPage = 1
                        },
                        label = { Text("সব") },
                    )
                }
                // Choosing a class also goes back to page 1, since the old page number may not
                // exist in the new class's ranking.
                items(classes) { cls ->
                    FilterChip(
                        selected = selectedClass == cls.slug,
                        onClick = {
                            selectedClass = cls.slug
                            currentPage = 1
                        },
                        label = { Text(cls.bnName) },
                    )
                }
            }
        }
        // Zone chips narrow the list to one prediction zone; like the class chips they reset the page.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Null is the "all zones" chip. The selected chip is drawn at full opacity and the
            // others at 0.45, and the null chip uses T20Indigo because it has no zone color.
            items(listOf(null, "green", "yellow", "red")) { z ->
                Surface(
                    onClick = {
                        selectedZone = z
                        currentPage = 1
                    },
                    shape = RoundedCornerShape(10.dp),
                    color = (z?.let { trackerZoneColor(it) } ?: T20Indigo).copy(alpha = if (selectedZone == z) 1f else 0.45f),
                ) {
                    // Zone names are shown in upper case, for example "green" as "GREEN", and the
                    // null chip gets the all-zones label.
                    TrackerZoneLabel(z?.uppercase(Locale.ROOT) ?: "সব জোন")
                }
            }
        }

        // The spinner replaces the list and the pager only while a fetch runs with nothing to
        // show. Leaving the Column early skips the rest of the layout.
        if (loading && data == null) {
            Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(28.dp))
            }
            return@Column
        }

        val rows = data?.students.orEmpty()
        // This message is shown both when the response has no students and when data is null after
        // an offline miss or a failed fetch.
        if (rows.isEmpty()) {
            Text(
                "এই শ্রেণিতে এখনো কোনো শিক্ষার্থী নেই।",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(vertical = 8.dp),
            )
        } else {
            rows.forEach { s ->
                val zoneColor = trackerZoneColor(s.zone)
                // The current user's row stands out with a tinted container and a thicker
                // T20Indigo border; other rows get a faint outline.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (s.isCurrentUser) {
                            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)
                        } else {
                            MaterialTheme.colorScheme.surface
                        },
                    ),
                    border = BorderStroke(
                        if (s.isCurrentUser) 1.6.dp else 1.dp,
                        if (s.isCurrentUser) T20Indigo else MaterialTheme.colorScheme.outline.copy(alpha = 0.28f),
                    ),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            color = if (s.globalRank <= 3) T20Amber else MaterialTheme.colorScheme.primaryContainer,
                            modifier = Modifier.widthIn(min = 42.dp),
                        ) {
                            Text(
                                "#${s.globalRank}",
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        // The weight lets the name column take the leftover width, so long names
                        // are cut off with an ellipsis and the prediction column stays on screen.
                        Column(modifier = Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                Text(s.studentName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                if (s.isCurrentUser) {
                                    Surface(shape = RoundedCornerShape(8.dp), color = T20Indigo) {
                                        Text(
                                            "আপনি",
                                            color = Color.White,
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.labelSmall,
                                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                        )
                                    }
                                }
                            }
                            Spacer(Modifier.height(2.dp))
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                Surface(shape = RoundedCornerShape(8.dp), color = T20Indigo.copy(alpha = 0.12f)) {
                                    Text(
                                        "${s.achievedDays}/14",
                                        color = T20Indigo,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.labelSmall,
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                    )
                                }
                                // Achieved days out of 14 appear both in the badge and in this
                                // line, next to the verified hours.
                                Text(
                                    "✅${s.achievedDays}/14 • ⏱️${s.verifiedHours}h",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            // The prediction always uses one decimal with a dot, whatever the
                            // device locale, so 72.46 is shown as "72.5%".
                            Text("${String.format(Locale.US, "%.1f", s.displayedPrediction)}%", color = zoneColor, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                            Text(s.zone.uppercase(Locale.ROOT), color = zoneColor, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            // With no data, or no lastPage in the response, this counts as one page and the pager
            // is hidden.
            val lastPage = data?.lastPage ?: 1
            if (lastPage > 1) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OutlinedButton(
                        onClick = { if (currentPage > 1) currentPage -= 1 },
                        enabled = currentPage > 1,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Text("← আগের")
                    }
                    Text(
                        "পেজ $currentPage / $lastPage (৫০ জন/পেজ)",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    OutlinedButton(
                        onClick = { if (currentPage < lastPage) currentPage += 1 },
                        enabled = currentPage < lastPage,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Text("পরের →")
                    }
                }
            }
        }
    }
}

/** The banner over an offline copy: [label] and when the copy was last updated. */
@Composable
internal fun OfflineCopyBanner(label: String, atMs: Long) {
    // The formatting is repeated only when the timestamp changes. The pattern uses a 12-hour clock
    // with an AM/PM marker and English month names.
    val ts = remember(atMs) { SimpleDateFormat("dd MMM, hh:mm a", Locale.US).format(Date(atMs)) }
    Surface(shape = RoundedCornerShape(10.dp), color = T20Indigo.copy(alpha = 0.1f), modifier = Modifier.fillMaxWidth()) {
        Text(
            "$label • সর্বশেষ আপডেট: $ts",
            color = T20Indigo,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        )
    }
}
