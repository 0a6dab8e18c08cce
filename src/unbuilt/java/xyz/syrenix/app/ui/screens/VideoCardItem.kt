/*
 * Adds one borderless card per video to a lazy list, with VideoCardContent drawing each body.
 * Tapping a card calls openVideo with that video and the supplied Context. It must be called from
 * a lazy list's content builder.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.VideoEntity

/**
 * The Context is used only to pass to openVideo when a card is tapped.
 */
fun LazyListScope.VideoSection(
    items: List<VideoEntity>,
    context: Context,
) {
    // Rows are keyed by videoId, so duplicate videoIds in items would repeat a key and fail at
    // runtime.
    items(items, key = { it.videoId }) { item ->
        Card(
            onClick = { openVideo(item, context) },
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            shape = RoundedCornerShape(14.dp),
        ) { VideoCardContent(item) }
    }
}
