/*
 * Renders the list item shown when today's tasks are all done. Its action button writes
 * FOCUS_TIMER into the shared activeSheet state, so any composable reading that state sees the
 * change.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import xyz.syrenix.app.ui.components.T20EmptyStateCard

internal class StudyTrackerEmptyState(private val activeSheet: MutableState<ActiveToolSheet?>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        T20EmptyStateCard(
            title = "আজকের সব কাজ সম্পন্ন! 🎉",
            message = "দারুণ ধারাবাহিকতা! চাইলে ফোকাস টাইমার দিয়ে বাড়তি রিভিশন দিন।",
            icon = Icons.Default.CheckCircle,
            actionLabel = "⏱️ ফোকাস টাইমার চালু করুন",
            onAction = remember { { activeSheet.value = ActiveToolSheet.FOCUS_TIMER } },
        )
    }
}
