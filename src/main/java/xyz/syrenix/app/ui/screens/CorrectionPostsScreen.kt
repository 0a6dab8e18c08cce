/*
 * Shows the correction posts for live exams in two ways: CorrectionPostsScreen keeps the list and
 * an opened post in its own state, and CorrectionPostDetailView opens a single post by id. Both
 * draw an opened post through CorrectionPostDetailList, which reads a shared detail state and
 * lists the answer changes once they load. The list is filled by loadCorrectionPosts, which writes
 * into the posts and loading states the screen reads. A post's detail is fetched only when online;
 * CorrectionPostDetailView falls back to the summary list's offline copy.
 */
package xyz.syrenix.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.CorrectionPostDetailResponse
import xyz.syrenix.app.data.remote.CorrectionPostSummaryDto
import xyz.syrenix.app.data.remote.CorrectionPostsListResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.components.plainTextPreview
import xyz.syrenix.app.ui.theme.T20Indigo

/**
 * The live exams' correction posts: the list (from the server when online, else its offline copy)
 * and one opened post with its answer changes. Back closes an opened post, then leaves.
 */
@Composable
fun CorrectionPostsScreen(dao: T20Dao, api: T20ApiService, isOnline: Boolean, onBack: () -> Unit) {
    // posts, loading, selectedPost and detail are the screen's state; a non-null selectedPost
    // switches from the list to the detail view.
    val scope = rememberCoroutineScope()
    val posts = remember { mutableStateOf<List<CorrectionPostSummaryDto>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val selectedPost = remember { mutableStateOf<CorrectionPostSummaryDto?>(null) }
    val detail = remember { mutableStateOf<CorrectionPostDetailResponse?>(null) }
    // Keyed on isOnline, so going online or offline reloads the list.
    LaunchedEffect(isOnline) { loadCorrectionPosts(scope, dao, isOnline, api, posts, loading) }
    // Enabled only while a post is open, so system back first closes the post and otherwise passes
    // on to the caller.
    BackHandler(enabled = selectedPost.value != null) { selectedPost.value = null }

    val post = selectedPost.value
    Column(Modifier.fillMaxSize()) {
        // The top bar's back button mirrors the BackHandler: close the open post, else leave. The
        // title is the post's exam topic, or its subject when the topic is blank.
        T20TopBar(
            title = post?.let { it.examTopic.ifBlank { it.subjectName } } ?: "সংশোধনী পোস্ট",
            subtitle = if (post == null) "লাইভ পরীক্ষার উত্তর সংশোধন" else post.subjectName,
            onBack = { if (selectedPost.value != null) selectedPost.value = null else onBack() },
            actions = { CorrectionPostsTopBarAction(scope, dao, isOnline, api, selectedPost, posts, loading)(this) },
        )
        if (post != null) {
            // Keyed on the post id and connectivity. detail is cleared first so a previous post's
            // changes never show under a new header. Offline, or when the request fails, detail
            // stays null and only the header card is listed.
            LaunchedEffect(post.id, isOnline) {
                detail.value = null
                if (isOnline) detail.value = runCatching { api.getLiveExamCorrectionDetail(post.id) }.getOrNull()
            }
            CorrectionPostDetailList(post, detail)
        } else if (posts.value.isEmpty()) {
            // The spinner shows only while the list is empty; a reload over an existing list keeps
            // showing the old posts.
            if (loading.value) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                T20EmptyStateCard(
                    title = "কোনো সংশোধনী পোস্ট নেই",
                    message = if (isOnline) "লাইভ পরীক্ষার কোনো উত্তর সংশোধন করা হলে এখানে দেখা যাবে।" else "অফলাইনে কোনো সংরক্ষিত পোস্ট নেই। ইন্টারনেট সংযোগ দিন।",
                    icon = Icons.Default.Campaign,
                )
            }
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys built from the post id keep each card's remembered click action tied to its
                // own post.
                items(posts.value, key = { "post_${it.id}" }) { item ->
                    Card(onClick = remember(item) { CorrectionPostsSelectAction(item, selectedPost) }, shape = RoundedCornerShape(14.dp)) {
                        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(item.examTopic.ifBlank { item.subjectName }, fontWeight = FontWeight.ExtraBold)
                            Text(
                                "${item.subjectName} • ${item.itemsCount} টি সংশোধন" + (item.createdAt?.let { " • $it" } ?: ""),
                                color = T20Indigo,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            Text(plainTextPreview(item.announcement), maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/** One post opened from a correction hint, by its id (a live exam result's hint holds only that). */
@Composable
internal fun CorrectionPostDetailView(postId: Int, dao: T20Dao, api: T20ApiService, isOnline: Boolean, onBack: () -> Unit) {
    // Both states are remembered per postId, so opening a different id starts over.
    val detail = remember(postId) { mutableStateOf<CorrectionPostDetailResponse?>(null) }
    val failed = remember(postId) { mutableStateOf(false) }
    LaunchedEffect(postId, isOnline) {
        // Offline the summary list's copy still names the post.
        val loaded = if (isOnline) runCatching { api.getLiveExamCorrectionDetail(postId) }.getOrNull() else null
        // An offline or failed fetch falls back to the matching post in the cached summary list,
        // rebuilt as a detail from the summary's fields. failed is set only when neither source
        // has the post.
        detail.value = loaded ?: OfflineSyncStore.readCache(dao, OfflineSyncStore.KEY_CORRECTIONS_LIST, CorrectionPostsListResponse::class.java)
            ?.data?.posts?.firstOrNull { it.id == postId }
            ?.let { CorrectionPostDetailResponse(it.id, it.examSlug, it.examTopic, it.subjectName, it.announcement, it.createdAt) }
        failed.value = detail.value == null
    }
    val d = detail.value
    Column(Modifier.fillMaxSize()) {
        T20TopBar(d?.examTopic?.ifBlank { null } ?: "সংশোধনী পোস্ট", d?.subjectName, onBack = onBack)
        // Until the effect finishes, detail is null and failed is false, which shows the spinner.
        // A found post always takes precedence over the failure card.
        when {
            // The detail is converted back into a summary, counting its items, because
            // CorrectionPostDetailList's header card takes a summary.
            d != null -> CorrectionPostDetailList(
                CorrectionPostSummaryDto(d.id, d.examSlug, d.examTopic, d.subjectName, d.announcement, d.items.size, d.createdAt),
                detail,
            )
            failed.value -> T20EmptyStateCard(
                title = "পোস্টটি পাওয়া যায়নি",
                message = "সংশোধনী পোস্ট দেখতে ইন্টারনেট সংযোগ দিন।",
                icon = Icons.Default.Campaign,
            )
            else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }
    }
}

/** The opened post's header card, then one card per answer change once the detail is loaded. */
@Composable
private fun CorrectionPostDetailList(post: CorrectionPostSummaryDto, detail: MutableState<CorrectionPostDetailResponse?>) {
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header card always comes first. The change cards come from detail, so none show
        // while it is null, and they appear once it loads.
        item { CorrectionPostsOpenItem(post, detail)(this) }
        items(detail.value?.items.orEmpty(), key = { "fix_${it.id}" }) { fix ->
            Card(shape = RoundedCornerShape(14.dp)) { CorrectionPostsItemBody(fix)(this) }
        }
    }
}

/**
 * Reloads the posts: from the server when online (kept as the offline copy), otherwise, or when
 * that fails, from the copy.
 */
internal fun loadCorrectionPosts(
    scope: CoroutineScope,
    dao: T20Dao,
    isOnline: Boolean,
    api: T20ApiService?,
    posts: MutableState<List<CorrectionPostSummaryDto>>,
    loading: MutableState<Boolean>,
) {
    scope.launch {
        loading.value = true
        // The flag passed here is false whenever api is null, and the api!! in the fetch lambda
        // depends on that. A null result leaves posts as they were, and loading is reset either
        // way.
        loadCached(dao, isOnline && api != null, OfflineSyncStore.KEY_CORRECTIONS_LIST, CorrectionPostsListResponse::class.java) {
            api!!.getLiveExamCorrections()
        }?.let { posts.value = it.data.posts }
        loading.value = false
    }
}
