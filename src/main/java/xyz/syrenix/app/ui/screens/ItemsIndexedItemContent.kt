/*
 * Draws one row of a lazy list of HtmlFieldBlock items. Blocks that are not inputs become a static
 * card, and input blocks with an id become a labelled text field. The field's text is read from
 * sessionAnswers under the block id and written back there, and because that is a snapshot map
 * each write causes a recomposition that shows the new value.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Renders a block either as a static card or, for input blocks with an id,
 * as a text field bound to the session answers.
 */
internal class ItemsIndexedItemContent(
    private val items: List<HtmlFieldBlock>,
    private val sessionAnswers: SnapshotStateMap<String, String>,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, index: Int) {
        // index must be a valid position in items, otherwise the list lookup throws
        // IndexOutOfBoundsException.
        val block = items[index]
        // An input block whose id is null matches neither branch, so nothing is drawn for it.
        when {
            !block.isInput -> Card(shape = RoundedCornerShape(16.dp)) { BlockCardContent(block) }
            block.id != null -> {
                // The id is held here so the change handler below writes under the same key that
                // the field reads from.
                val effectiveId = block.id
                Card(shape = RoundedCornerShape(14.dp)) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(block.labelOrHtml, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                        // A question with no stored answer yet shows as an empty field.
                        val answerValue = sessionAnswers[effectiveId].orEmpty()
                        // Keyed on block, so the same handler instance is reused across
                        // recompositions until a different block lands in this row.
                        val inputAnswerChangeHandler = remember(block) {
                            { text: String -> sessionAnswers[effectiveId] = text }
                        }
                        // The placeholder falls back to the label when blank. Multiline blocks
                        // allow up to 3 lines, and all others stay single-line.
                        OutlinedTextField(
                            value = answerValue,
                            onValueChange = inputAnswerChangeHandler,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(block.placeholder.ifBlank { block.labelOrHtml }) },
                            singleLine = !block.isMultiline,
                            maxLines = if (block.isMultiline) 3 else 1,
                        )
                    }
                }
            }
        }
    }
}
