/*
 * Draws the question bank at a given index as a clickable card with rounded corners, and a tap on
 * the card passes that bank to the open callback.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.QuestionBankEntity

internal class SearchBankItem(private val items: List<QuestionBankEntity>, private val onOpenBank: (QuestionBankEntity) -> Unit) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws IndexOutOfBoundsException if index falls outside items, so callers must pass
        // valid positions.
        val bank = items.get(index)
        // The remembered click handler is recreated only when the callback or the bank changes.
        Card(
            // Tapping the card opens the question bank
            onClick = remember(onOpenBank, bank) { { onOpenBank(bank) } },
            shape = RoundedCornerShape(12.dp),
            content = {
                questionBankCardContent(bank)(this)
            }
        )
    }
}
