/*
 * Supplies the top-bar action for the correction-post screen, which shows a refresh button only
 * while no post is selected. Pressing it reloads the list through loadCorrectionPosts, with the
 * captured coroutine scope, DAO, online flag, API and the posts and loading states. Selection is
 * read during composition, so the button disappears as soon as a post is chosen and returns when
 * the selection is cleared to null.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.CorrectionPostSummaryDto
import xyz.syrenix.app.data.remote.T20ApiService

/**
 * Every dependency is captured at construction, so isOnline keeps the value it had then; a changed
 * connection state needs a new instance.
 */
internal class CorrectionPostsTopBarAction(
    private val scope: CoroutineScope,
    private val dao: T20Dao,
    private val isOnline: Boolean,
    private val api: T20ApiService?,
    private val selectedPost: MutableState<CorrectionPostSummaryDto?>,
    private val posts: MutableState<List<CorrectionPostSummaryDto>>,
    private val loading: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        val post = selectedPost.value
        // The reload action is only offered while the post list is shown.
        if (post == null) {
            // The posts and loading states are handed over so that the reload can write its
            // results and progress where the list screen reads them.
            IconButton(onClick = { loadCorrectionPosts(scope, dao, isOnline, api, posts, loading) }) {
                Icon(Icons.Default.Refresh, contentDescription = null)
            }
        }
    }
}
