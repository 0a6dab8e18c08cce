/*
 * Renders one top-scorer entry as a lazy-list item. invoke picks the entry at the given index and
 * passes it to LiveExamFullScreenCardContent inside a 14 dp rounded card, which gets an indigo
 * outline when it is the current user's entry.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.remote.TopScorerDto
import xyz.syrenix.app.ui.theme.T20Indigo

class LiveExamFullScreenTopScorerCard(
    private val items: List<TopScorerDto>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val es = items[index]
        // A null border leaves every other entry unoutlined.
        Card(
            shape = RoundedCornerShape(14.dp),
            // The signed-in user's own entry is outlined.
            border = if (es.isCurrentUser) BorderStroke(1.5.dp, T20Indigo) else null,
            content = LiveExamFullScreenCardContent(es))
    }
}
