/*
 * Renders the bold admin inbox title from the shared inbox state, adding the pending count only
 * when it is above zero.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import xyz.syrenix.app.data.remote.T20AiAdminConversationsResponse

internal class T20AiScreenInboxTitle(
    private val adminInbox: MutableState<T20AiAdminConversationsResponse?>,
) {
    @Composable
    fun t20AiScreenInboxTitle() {
        // A null inbox counts as zero, so no count shows before loading; a count of 3 adds the
        // suffix.
        val totalPending = adminInbox.value?.totalPending ?: 0
        Text(
            text = if (totalPending > 0) "🛡️ অ্যাডমিন ইনবক্স ($totalPending বাকি)" else "🛡️ অ্যাডমিন ইনবক্স",
            fontWeight = FontWeight.Bold,
        )
    }
}
