/*
 * Builds the chat screen's top bar from shared mutable state, switching title, subtitle and
 * navigation between three views: an open admin conversation, the admin inbox list and the tutor
 * chat. A conversation counts as open when the mode is "admin" and a conversation id is set. Back
 * from that view clears the id and its loaded detail, then force-refreshes the inbox through
 * refreshAdminInbox. The inbox list shows a manual refresh button instead.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20AiAdminConversationsResponse
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiChatResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.QueuedT20AiPayload
import xyz.syrenix.app.ui.components.T20TopBar

internal class T20AiScreenTopBarContent(
    private val prefs: UserPrefsState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val dao: T20Dao,
    private val api: T20ApiService,
    private val canModerate: MutableState<Boolean>,
    private val activeMode: MutableState<String>,
    private val activeAdminConvId: MutableState<Int?>,
    private val adminConvDetail: MutableState<T20AiAdminDetailResponse?>,
    private val loadingAdmin: MutableState<Boolean>,
    private val queuedMessages: MutableState<List<QueuedT20AiPayload>>,
    private val adminFilter: MutableState<String>,
    private val adminInbox: MutableState<T20AiAdminConversationsResponse?>,
    private val activeVidCtx: MutableState<T20AiVideoContext?>,
    private val onBack: (() -> Unit)?,
    private val chatData: MutableState<T20AiChatResponse?>,
    private val loadingChat: MutableState<Boolean>,
    private val onOpenDrawer: () -> Unit,
) {
    @Composable
    fun Content() {
        // Recomputed on each recomposition: mode "admin" with id 7 gives the detail view, and mode
        // "admin" with a null id gives the inbox list.
        val isAdminDetail = activeMode.value == "admin" && activeAdminConvId.value != null
        val adminDetail = adminConvDetail.value
        val inboxData = adminInbox.value
        T20TopBar(
            title = when {
                // Falls back to a generic label while the detail is null or has no student name.
                isAdminDetail -> adminDetail?.conversation?.studentName ?: "স্টুডেন্ট চ্যাট"
                activeMode.value == "admin" -> "🛡️ T20 AI অ্যাডমিন ইনবক্স"
                else -> "🤖 T20 AI টিউটর চ্যাট"
            },
            subtitle = when {
                isAdminDetail -> "হোল্ড করে ভয়েস, ছবি বা টেক্সট রিপ্লাই দিন"
                // The pending count reads zero until the inbox has loaded.
                activeMode.value == "admin" -> "${inboxData?.totalPending ?: 0}টি AI উত্তর অনুমোদনের অপেক্ষায়"
                // The offline subtitle only appears in the tutor chat view, because both admin
                // cases are checked first.
                !isOnline -> "অফলাইন মোড • মেসেজ নেট এলেই অটো সেন্ড হবে"
                else -> "টিচার: ${chatData.value?.assignedTeacherName ?: "T20 টিচার টিম"} • ভয়েস, ছবি ও টেক্সট"
            },
            onOpenDrawer = if (isAdminDetail) null else onOpenDrawer,
            onBack = if (isAdminDetail) {
                {
                    // Clearing the id first turns isAdminDetail false, so the bar switches back to
                    // the inbox view on recomposition. Dropping the detail keeps the stale
                    // conversation out of state.
                    activeAdminConvId.value = null
                    adminConvDetail.value = null
                    // Reloads the inbox with force = true, the same call the manual refresh button
                    // makes.
                    refreshAdminInbox(prefs, isOnline, scope, dao, api, loadingAdmin, queuedMessages, adminFilter, adminInbox, force = true)
                }
            } else {
                // Outside a conversation, the caller's onBack passes through unchanged and may be
                // null.
                onBack
            },
            actions = {
                // Manual refresh for the admin inbox list
                if (activeMode.value == "admin" && activeAdminConvId.value == null) {
                    // Disabled while loadingAdmin is true, so a second refresh cannot start during
                    // one already running.
                    IconButton(
                        onClick = {
                            refreshAdminInbox(prefs, isOnline, scope, dao, api, loadingAdmin, queuedMessages, adminFilter, adminInbox, force = true)
                        },
                        enabled = !loadingAdmin.value,
                    ) {
                        // No content description is set, so accessibility services get no label
                        // for this button.
                        Icon(Icons.Default.Refresh, contentDescription = null)
                    }
                }
            },
        )
    }
}
