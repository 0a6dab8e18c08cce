/*
 * Renders the header card of an opened correction post: a title, an optional subject line, a
 * divider and then the announcement as rich content. The title and subject come from the summary.
 * The announcement comes from the detail state once it holds a value, and from the summary until
 * then. Because the card reads that state while composing, it is recomposed when the detail is set
 * later.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.remote.CorrectionPostDetailResponse
import xyz.syrenix.app.data.remote.CorrectionPostSummaryDto
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.theme.T20Indigo

/**
 * Pairs the fixed summary with shared detail state that may still be null while the detail has not
 * arrived.
 */
internal class CorrectionPostsOpenItem(
    private val post: CorrectionPostSummaryDto,
    private val detail: MutableState<CorrectionPostDetailResponse?>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        Card(shape = RoundedCornerShape(16.dp)) {
            Column(Modifier.padding(16.dp), Arrangement.spacedBy(8.dp), Alignment.Start) {
                // Fall back to the subject name when the post has no exam topic.
                val examTopic = post.examTopic
                // For example, an examTopic of "" with a subjectName of "Physics" gives the title
                // "Physics". The subject line below then shows "Physics" a second time.
                val title = if (examTopic.isBlank()) post.subjectName else examTopic
                Text(
                    text = title,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium
                )
                // The subject line is checked on its own, independent of which value became the
                // title.
                if (!post.subjectName.isBlank()) {
                    Text(
                        text = post.subjectName,
                        color = T20Indigo,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                HorizontalDivider()
                // Prefer the announcement from the loaded detail over the summary's one.
                val announcement = detail.value?.announcement ?: post.announcement
                // When both the detail and its announcement are null, the summary's announcement
                // is what gets rendered here.
                RichContentView(announcement, fontSize = 15f)
            }
        }
    }
}
