/*
 * Lists the videos related to a task: a heading with the total count, then a TrackerInlineVideoRow
 * for each of the first three. Per-video status is looked up by video id in the passed set and
 * maps, and each row's callbacks are bound to its own video before being handed down.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.TrackerRelatedVideoDto
import xyz.syrenix.app.data.remote.TrackerTaskDto
import xyz.syrenix.app.data.video.VideoWatchState
import xyz.syrenix.app.ui.theme.T20Indigo

@Composable
fun TaskVideoList(
    task: TrackerTaskDto,
    downloadedVideoIds: Set<Int>,
    downloadProgressMap: Map<Int, Int>,
    videoWatchMap: Map<Int, VideoWatchState>,
    loadingVideoId: Int?,
    onPlayVideo: (TrackerRelatedVideoDto) -> Unit,
    onDownloadVideo: (TrackerRelatedVideoDto) -> Unit,
    onStartVideoExam: (TrackerRelatedVideoDto) -> Unit,
    onLockedVideoExamTap: (Int) -> Unit
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The heading counts every related video, so with five videos it shows five while only
        // three rows follow.
        Text(
            "🎬 এই অধ্যায়ের ভিডিও ক্লাস (${task.relatedVideos.size}টি)",
            style = MaterialTheme.typography.labelLarge,
            color = T20Indigo,
            fontWeight = FontWeight.ExtraBold
        )
        // An id missing from downloadProgressMap or videoWatchMap gives the row null; isLoading is
        // true only where the id equals loadingVideoId, so a null id marks no row;
        // onLockedVideoExamTap is passed unchanged since it already takes an Int.
        task.relatedVideos.take(3).forEach { v ->
            TrackerInlineVideoRow(
                video = v,
                isDownloaded = downloadedVideoIds.contains(v.id),
                downloadProgress = downloadProgressMap[v.id],
                watchState = videoWatchMap[v.id],
                isLoading = loadingVideoId == v.id,
                onPlayVideo = { onPlayVideo(v) },
                onDownloadVideo = { onDownloadVideo(v) },
                onStartVideoExam = { onStartVideoExam(v) },
                onLockedVideoExamTap = onLockedVideoExamTap
            )
        }
    }
}
