/*
 * Shows an empty-state card in a lazy list once all of today's tasks are done. Its button opens
 * the focus-timer tool sheet by writing to the shared sheet state.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import xyz.syrenix.app.ui.components.T20EmptyStateCard

@Composable
private fun LazyItemScope.AllTasksDoneItem(
    activeSheet: MutableState<ActiveToolSheet?>,
) {
    val checkCircle = Icons.Default.CheckCircle
    // The card only sets this state. Opening the sheet is left to whatever reads activeSheet.
    val onClick = { activeSheet.value = ActiveToolSheet.FOCUS_TIMER }
    T20EmptyStateCard("আজকের সব কাজ সম্পন্ন! 🎉", "দারুণ ধারাবাহিকতা! চাইলে ফোকাস টাইমার দিয়ে বাড়তি রিভিশন দিন।", checkCircle, "⏱️ ফোকাস টাইমার চালু করুন", onClick)
}
