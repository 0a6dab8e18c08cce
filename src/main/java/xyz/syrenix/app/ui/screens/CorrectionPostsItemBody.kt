/*
 * Renders the body of one correction item as a padded column with up to four lines: the question,
 * the earlier answer, the corrected answer and the explanation. Only the corrected-answer line is
 * always present. The question, earlier-answer and explanation lines each appear only when their
 * value is present, or non-blank for the earlier answer and explanation.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.remote.CorrectionPostItemDto
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Holds one item and is called as a composable from a column context; the passed scope is not
 * read.
 */
internal class CorrectionPostsItemBody(private val item: CorrectionPostItemDto) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(Modifier.padding(14.dp), Arrangement.spacedBy(6.dp), Alignment.Start) {
            // The question text sits two levels deep, so a missing question object and a missing
            // question text both skip the rich-content view.
            val question = item.question?.question
            if (question != null) {
                RichContentView(question, fontSize = 14.5f)
            }
            val oldAnswer = item.oldAnswer
            // A null, empty or whitespace-only earlier answer hides this line entirely, so no bare
            // label with nothing after it is drawn.
            if (!oldAnswer.isNullOrBlank()) {
                Text(
                    text = "আগের উত্তর: " + item.oldAnswer,
                    color = T20Rose,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Unlike the surrounding lines, the corrected answer has no presence check and is
            // drawn for every item.
            Text(
                text = "✅ সংশোধিত সঠিক উত্তর: " + item.newAnswer,
                color = T20Emerald,
                fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold
            )
            val reason = item.reason
            // The same null-or-blank rule as the earlier answer applies, so the explanation line
            // appears only when it has visible text.
            if (!reason.isNullOrBlank()) {
                Text(
                    text = "ব্যাখ্যা: " + item.reason,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.5.sp
                )
            }
        }
    }
}
