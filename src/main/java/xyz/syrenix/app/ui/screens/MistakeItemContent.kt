/*
 * Renders one row of a lazy list of mistake cards. invoke takes the card at index i, labels its
 * correct answer, and shows RevisionCardContent inside a card with 16 dp rounded corners and a
 * rose border at 30% opacity. Unlike the attempt rows, it uses no attempt lookup or status.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.MistakeCardEntity
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.theme.T20Rose

internal class MistakeItemContent(
    private val items: List<MistakeCardEntity>,
) {

    @Composable
    operator fun invoke(_this: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this access throws.
        val card = items[i]
        // Labels the correct option with its Bengali letter, or falls back to the raw answer
        val ansText = when (OfflineSyncStore.normalizeOptionKey(card.correctAnswer)) {
            "1" -> "ক) " + card.answer1
            "2" -> "খ) " + card.answer2
            "3" -> "গ) " + card.answer3
            "4" -> "ঘ) " + card.answer4
            else -> card.correctAnswer
        }
        Card(
            shape = RoundedCornerShape(16.dp),
            border = BorderStroke(1.dp, T20Rose.copy(alpha = 0.3f)),
            content = { RevisionCardContent(card, ansText)(this) },
        )
    }
}
