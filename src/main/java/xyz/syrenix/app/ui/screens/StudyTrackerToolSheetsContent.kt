/*
 * Draws a weekly phone-usage card as a composable function object: the class implements
 * `@Composable () -> Unit`, so it can be passed anywhere composable content is expected, with
 * every input fixed at construction. `invoke` builds a header row, then either study and
 * distraction totals with per-app rows, or a permission hint. Minute values arrive precomputed,
 * and all minute text goes through `AppUsageTracker.formatMinutesBn`. No state is kept, so each
 * recomposition redraws from the same constructor values.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.remote.AppUsageSummaryResponse
import xyz.syrenix.app.focus.AppUsageTracker
import xyz.syrenix.app.focus.LocalUsageSnapshot
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

/** Weekly mobile usage card: focus score, study vs. distraction minutes and top apps. */
internal class StudyTrackerToolSheetsContent(
    private val showUsageBlock: Boolean,
    private val studyMins: Int,
    private val distMins: Int,
    private val hasRemote: Boolean,
    private val remoteUsage: AppUsageSummaryResponse?,
    private val localWeekUsage: LocalUsageSnapshot,
    private val focusScore: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "📱 মোবাইল ব্যবহার (গত ৭ দিন)",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.labelLarge,
                )
                // The score appears only alongside usage data; without it the header row holds
                // just the title, still pushed to the start.
                if (showUsageBlock) {
                    Text(
                        "ফোকাস স্কোর: $focusScore%",
                        color = when {
                            // The thresholds are inclusive: 70 is emerald, 69 down to 45 is amber,
                            // and 44 or below is rose.
                            focusScore >= 70 -> T20Emerald
                            focusScore >= 45 -> T20Amber
                            else -> T20Rose
                        },
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // The same flag as the score decides whether this card lists usage or asks the user to
            // grant access.
            if (showUsageBlock) {
                Text(
                    "🎓 SYRENIX প\u09dcা: ${AppUsageTracker.formatMinutesBn(studyMins)}  •  📱 FB/YT/অন্যান্য: ${AppUsageTracker.formatMinutesBn(distMins)}",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Server weekly data when available, otherwise the local snapshot; top 6 apps.
                val appLines =
                    if (hasRemote && remoteUsage!!.weekApps.isNotEmpty()) {
                        // If `hasRemote` is true but the server list is empty, the local snapshot
                        // is used instead. Remote labels are bare app names, while local labels
                        // get the row's emoji as a prefix.
                        remoteUsage!!.weekApps.take(6).map { it.appName to it.minutesUsed }
                    } else {
                        localWeekUsage.rows.take(6).map { "${it.emoji} ${it.appName}" to it.minutesUsed }
                    }
                // Each pair becomes a row with the label on the left and the minutes pushed right
                // by `SpaceBetween`. There are up to six rows, fewer if the chosen list is
                // shorter, and none if it is empty, which leaves only the totals line.
                for ((label, mins) in appLines) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(label, style = MaterialTheme.typography.bodySmall)
                        Text(
                            AppUsageTracker.formatMinutesBn(mins),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            } else {
                // Shown in place of all usage figures, including the header score.
                Text(
                    "রি\u09dfেল মোবাইল ব্যবহার দেখতে 'ফোকাস শিল্ড → Usage Access' অনুমতি চালু করুন।",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
