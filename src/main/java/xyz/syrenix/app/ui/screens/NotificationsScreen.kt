/*
 * Shows a list of notices. It starts from the locally cached copy and, when online, replaces it
 * with the list fetched for the active class slug. Two pieces of Compose state, the notice list
 * and a loading flag, are written by the local refresh function and read by the when block, which
 * picks a spinner, an empty card or the list. A launched effect runs on entry and whenever
 * connectivity or the slug changes: it marks cached notices read, then calls refresh. The toolbar
 * button calls the same refresh through the remembered scope.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.AppNotificationDto
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.notifications.T20NotificationHelper
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Emerald

/**
 * Notifications screen — cached নোটিশ দেখায়, অনলাইনে API থেকে রিফ্রেশ করে।
 */
@Composable
fun NotificationsScreen(
    api: T20ApiService,
    prefsState: UserPrefsState,
    isOnline: Boolean,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The cache is read only when this composable first enters composition, because remember keeps
    // that first result; after that the list changes only when refresh assigns a fetched list.
    var notifications by remember { mutableStateOf(T20NotificationHelper.loadCachedNotifications(context)) }
    var isLoading by remember { mutableStateOf(false) }

    // It is declared inside the composable so it can assign the state-backed variables directly.
    // It suspends on the API call, so it must run in a coroutine, either the launched effect or a
    // launch from the refresh button.
    suspend fun refresh() {
        // An offline call only clears the flag, so the cached list stays on screen untouched.
        if (!isOnline) {
            isLoading = false
            return
        }
        isLoading = true
        // Failures from the request or the cache write are caught here, so a failed refresh keeps
        // whatever list was already shown, shows a short message and still clears the loading flag
        // below; cancellation is passed on.
        runCatching {
            // A blank active class slug is passed to getNotifications as null, not as an empty
            // string.
            val slug = prefsState.activeClassSlug.takeIf { it.isNotBlank() }
            val response = api.getNotifications(slug)
            // The state is assigned before the cache write, so the fetched list is shown even if
            // saving it then throws; that failure still shows the toast.
            notifications = response.notifications
            T20NotificationHelper.saveCachedNotifications(context, response.notifications)
            // Screen-এ আসলেই সবগুলো পড়া ধরে নিন
            val maxId = response.notifications.maxOfOrNull { it.id } ?: 0
            // For example, fetched ids 3, 7 and 5 give maxId 7, which becomes both the read marker
            // and the last-notified id. An empty response gives 0, and neither marker is touched.
            if (maxId > 0) {
                T20NotificationHelper.markAllRead(context, maxId)
                T20NotificationHelper.setLastNotifiedId(context, maxId)
            }
        }.onFailure { error ->
            if (error is CancellationException) throw error
            Toast.makeText(context, "নোটিশ রিফ্রেশ করা যায়নি", Toast.LENGTH_SHORT).show()
        }
        // This line is reached after both a success and a handled failure, which re-enables the
        // refresh button.
        isLoading = false
    }

    // Keying on both values restarts the effect when either changes, and Compose cancels the
    // previous run. That cancellation reaches refresh, which rethrows it from onFailure instead of
    // showing the toast.
    LaunchedEffect(isOnline, prefsState.activeClassSlug) {
        // ক্যাশে থাকা নোটিশগুলোও পড়া হিসেবে চিহ্নিত করুন
        val cachedMaxId = notifications.maxOfOrNull { it.id } ?: 0
        // For cached notices only the read marker moves; the last-notified id is advanced only by
        // a successful fetch.
        if (cachedMaxId > 0) {
            T20NotificationHelper.markAllRead(context, cachedMaxId)
        }
        // This call runs after the cached marking, so a fetch that returns higher ids moves the
        // markers further.
        refresh()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The refresh action is disabled while a refresh is running or while offline, so taps
        // cannot start overlapping requests or a call that would return at once.
        T20TopBar(
            title = "নোটিশ ও আপডেট",
            subtitle = "SYRENIX ঘোষণা ও পরীক্ষার অ্যালার্ট",
            onBack = onBack,
            actions = {
                IconButton(onClick = { scope.launch { refresh() } }, enabled = !isLoading && isOnline) {
                    Icon(Icons.Default.Refresh, contentDescription = "রিফ্রেশ")
                }
            }
        )

        when {
            // The full-screen spinner appears only when nothing is cached yet; with a cached list,
            // the old items stay visible during loading.
            isLoading && notifications.isEmpty() -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator() }

            // This branch covers a list that is empty and not loading, such as an empty cache
            // while offline or a fetch that returned no notices.
            notifications.isEmpty() -> T20EmptyStateCard(
                title = "কোনো নোটিশ নেই",
                message = "SYRENIX থেকে নতুন কোনো আপডেট, লাইভ এক্সাম বা ঘোষণা এলে এখানে দেখতে পারবেন।",
                icon = Icons.Default.Notifications
            )

            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Ids are used as LazyColumn keys, so each id must appear only once in the list.
                items(notifications, key = { it.id }) { item ->
                    Card(
                        shape = RoundedCornerShape(16.dp),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
                    ) {
                        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Topic "all" gets the emerald badge with the all-students label.
                                // Any other topic loses a leading "class_" and is upper-cased, so
                                // "class_hsc" shows as "HSC"; a topic without that prefix is just
                                // upper-cased.
                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = if (item.topic == "all") T20Emerald.copy(alpha = 0.14f)
                                    else MaterialTheme.colorScheme.primaryContainer
                                ) {
                                    Text(
                                        text = if (item.topic == "all") "সব শিক্ষার্থী" else item.topic.removePrefix("class_").uppercase(),
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                        color = if (item.topic == "all") T20Emerald else MaterialTheme.colorScheme.onPrimaryContainer,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                                item.sentAt?.takeIf { it.isNotBlank() }?.let {
                                    // For a value shaped "YYYY-MM-DDTHH:MM:SS…", take(16) keeps
                                    // "YYYY-MM-DDTHH:MM" and the replace turns it into "YYYY-MM-DD
                                    // HH:MM". Every "T" within those 16 characters is replaced,
                                    // not only the separator.
                                    Text(
                                        text = it.take(16).replace("T", " "),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = item.title,
                                fontWeight = FontWeight.ExtraBold,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = item.body,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            // The link button appears only when the url is non-null and not blank.
                            item.url?.takeIf { it.isNotBlank() }?.let { link ->
                                Spacer(modifier = Modifier.height(10.dp))
                                OutlinedButton(
                                    onClick = {
                                        runCatching {
                                            // runCatching swallows any exception from
                                            // startActivity, such as when no app can handle the
                                            // URI, so a bad link does nothing instead of crashing
                                            // the screen.
                                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                                        }
                                    },
                                    shape = RoundedCornerShape(10.dp)
                                ) { Text("বিস্তারিত / লিংক খুলুন") }
                            }
                        }
                    }
                }
                // This trailing item adds 24dp below the last card, on top of the 16dp content
                // padding.
                item { Spacer(modifier = Modifier.height(24.dp)) }
            }
        }
    }
}
