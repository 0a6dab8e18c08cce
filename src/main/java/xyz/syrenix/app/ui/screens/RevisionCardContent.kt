/*
 * Lays out the body of a mistake revision card as a column with 14 dp padding and 6 dp gaps. In
 * order, it shows an indigo-tinted header surface filled by RevisionSurfaceContent, the question
 * rendered from HTML, a bold green correct-answer line, and the explanation when there is one. The
 * answer text arrives already labelled by the caller.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.local.MistakeCardEntity
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.components.plainTextPreview
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo

internal class RevisionCardContent(
    private val entity: MistakeCardEntity,
    private val ansText: String,
) {

    @Composable
    operator fun invoke(_this: ColumnScope) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = T20Indigo.copy(alpha = 0.12f),
                content = { RevisionSurfaceContent(entity)() },
            )
            RichContentView(html = entity.questionHtml, fontSize = 15f)
            // The Bengali prefix is added after plainTextPreview, so only the supplied answer goes
            // through it.
            Text(
                text = "✅ সঠিক উত্তর: " + plainTextPreview(ansText),
                color = T20Emerald,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // A null, empty or whitespace-only explanation is skipped, so the card then ends at
            // the answer line.
            if (!entity.explanationHtml.isNullOrBlank()) {
                RichContentView(html = entity.explanationHtml, fontSize = 13f)
            }
        }
    }
}
