/*
 * Draws the single row shown while a voice message is recording: a rose dot, the elapsed time
 * taken from recordSeconds, and a one-line hint that switches with cancelVoiceHint. It only reads
 * both states and never writes them. It recomposes whenever the caller changes either one, and the
 * caller does all the counting.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

import xyz.syrenix.app.ui.theme.T20Rose

/** Voice recording bar: red dot, elapsed mm:ss and the release/cancel hint. */
@Composable
internal fun RecordingTimerRow(
    recordSeconds: MutableIntState,
    cancelVoiceHint: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clip comes before background, so the 10dp fill is drawn as a circle.
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(T20Rose),
        )
        Spacer(Modifier.width(8.dp))
        // Minutes are integer division by 60 and seconds are the remainder. For example, 125 gives
        // 2 and 5, shown as "02:05". Locale.US keeps ASCII digits whatever the device locale. Past
        // 99 minutes the minutes field widens, so 6000 shows as "100:00".
        Text(
            text = String.format(Locale.US, "%02d:%02d", recordSeconds.intValue / 60, recordSeconds.intValue % 60),
            color = T20Rose,
            fontSize = 14.sp,
            fontWeight = FontWeight.Black,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the hint all the width left after the dot, the time and both spacers,
        // and a long hint is cut to one ellipsized line. When the state is true, the first string
        // is shown in rose; otherwise the second is shown in onSurface.
        Text(
            text = if (cancelVoiceHint.value) {
                "🗑️ ছেড়ে দিলে বাতিল হবে"
            } else {
                "← বামে স্লাইড করলে বাতিল • ছেড়ে দিলেই সেন্ড হবে!"
            },
            modifier = Modifier.weight(1f),
            color = if (cancelVoiceHint.value) T20Rose else MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
