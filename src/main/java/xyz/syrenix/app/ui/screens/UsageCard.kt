/*
 * Draws a focus meter card from a usage snapshot held by the caller. The snapshot's score picks
 * the card's colour and headline, and its rows feed the study and distraction totals and a per-app
 * list of bars. The range chips and the sync button are the only inputs; they write the shared
 * range state or start a sync in the caller's coroutine scope. Nothing is fetched or recomputed
 * here, so the card changes only when the caller replaces the snapshot or the other state values.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.focus.AppUsageTracker
import xyz.syrenix.app.focus.LocalUsageSnapshot
import xyz.syrenix.app.ui.theme.t20Amber
import xyz.syrenix.app.ui.theme.t20Emerald
import xyz.syrenix.app.ui.theme.t20Rose

/**
 * Renders the focus meter card from values and state owned by the caller. The MutableState
 * parameters are shared, so writes made here, such as the range chips, are seen by the caller.
 * The score, its colour and its tag come from the snapshot.
 */
@Composable
internal fun UsageCard(
    prefs: UserPrefsState,
    isOnline: Boolean,
    scope: CoroutineScope,
    context: Context,
    api: T20ApiService,
    usageRangeDays: MutableState<Int>,
    hasUsageAccess: MutableState<Boolean>,
    usageSnap: MutableState<LocalUsageSnapshot>,
    syncing: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    // The score feeds the colour, the tag, the headline and the top bar, so all four change
    // together when the snapshot changes.
    val score = usageSnap.value.focusScorePercent
    // The study tracker's usage card uses the same bands: 70 and above, 45 to 69, 44 or below.
    val scoreColor = when {
        score >= 70 -> t20Emerald
        score >= 45 -> t20Amber
        else -> t20Rose
    }
    // The tag uses the same thresholds as the colour, so the text and its tint always match; a
    // score of 69 gets the amber colour and the middle tag, and a score of 44 gets the rose colour
    // and the warning tag.
    val scoreTag = when {
        score >= 70 -> "🌟 দারুণ ফোকাস!"
        score >= 45 -> "🙂 মোটামুটি ফোকাস"
        else -> "⚠️ ডিস্ট্র্যাকশন বেশি"
    }
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp)) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("⚖️ স্টাডি বনাম ডিস্ট্র্যাকশন মিটার", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The chips only write the shared range value, and only 1 and 7
                                // are offered. Any other value leaves both chips unselected.
                                FilterChip(
                                    selected = usageRangeDays.value == 1,
                                    onClick = { usageRangeDays.value = 1 },
                                    label = { Text("আজ") },
                                )
                                FilterChip(
                                    selected = usageRangeDays.value == 7,
                                    onClick = { usageRangeDays.value = 7 },
                                    label = { Text("৭ দিন") },
                                )
                            }
                        }

                        // Without usage access the card shows only the title, the chips and this
                        // prompt. The score, the totals, the per-app bars and the sync button are
                        // all skipped.
                        if (!hasUsageAccess.value) {
                            Text(
                                "Facebook, YouTube, WhatsApp বনাম SYRENIX-এর রিয়েল স্ক্রিন-টাইম দেখতে উপরে '১. Usage Access' অনুমতি দিন।",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            // The background and border are tints of the score colour at 0.11 and
                            // 0.30 alpha, so the panel takes the band's colour.
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(16.dp),
                                color = scoreColor.copy(alpha = 0.11f),
                                border = BorderStroke(1.dp, scoreColor.copy(alpha = 0.30f)),
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    Row(
                                        Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Column {
                                            Text(
                                                scoreTag,
                                                fontWeight = FontWeight.ExtraBold,
                                                style = MaterialTheme.typography.titleMedium,
                                                color = scoreColor,
                                            )
                                            Text(
                                                "ফোকাস স্কোর: $score%",
                                                style = MaterialTheme.typography.bodySmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            )
                                        }
                                        // The seven-day label appears only when the range is
                                        // exactly 7; every other value, including ones the chips
                                        // never set, shows the one-day label.
                                        Text(
                                            if (usageRangeDays.value == 7) "৭ দিন" else "আজ",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    }
                                    // Score bar
                                    LinearProgressIndicator(
                                        progress = { score / 100f },
                                        modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                                        color = scoreColor,
                                        trackColor = MaterialTheme.colorScheme.surfaceVariant,
                                        strokeCap = StrokeCap.Round,
                                    )
                                    // Study vs Distraction summary
                                    val allRows = usageSnap.value.rows
                                    // Every row whose category is not "study" (social, messaging,
                                    // video, gallery, games) counts as distraction, as the per-app
                                    // list below colours it.
                                    val totalStudyMin = allRows.filter { it.category == "study" }.sumOf { it.minutesUsed }
                                    // The two filters split the rows by the same test, so the
                                    // totals always add up to the whole snapshot. For example,
                                    // study 30, a video app 50 and a messaging app 20 give 30 and
                                    // 70 minutes.
                                    val totalDistractMin = allRows.filter { it.category != "study" }.sumOf { it.minutesUsed }
                                    // Each box has weight 1f, so the study and distraction totals
                                    // share the row width equally.
                                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                                        Box(Modifier.weight(1f).background(t20Emerald.copy(alpha = 0.10f), RoundedCornerShape(10.dp)).padding(10.dp)) {
                                            Column {
                                                Text("📖 পড়াশোনা", style = MaterialTheme.typography.labelSmall, color = t20Emerald, fontWeight = FontWeight.Bold)
                                                Text(AppUsageTracker.formatMinutesBn(totalStudyMin), style = MaterialTheme.typography.titleMedium, color = t20Emerald, fontWeight = FontWeight.ExtraBold)
                                            }
                                        }
                                        Box(Modifier.weight(1f).background(t20Rose.copy(alpha = 0.10f), RoundedCornerShape(10.dp)).padding(10.dp)) {
                                            Column {
                                                Text("📱 সোশ্যাল", style = MaterialTheme.typography.labelSmall, color = t20Rose, fontWeight = FontWeight.Bold)
                                                Text(AppUsageTracker.formatMinutesBn(totalDistractMin), style = MaterialTheme.typography.titleMedium, color = t20Rose, fontWeight = FontWeight.ExtraBold)
                                            }
                                        }
                                    }
                                }
                            }

                            // App breakdown
                            val rows = usageSnap.value.rows
                            // Bars are scaled against the most-used app (at least 1 minute)
                            val maxMins = rows.maxOfOrNull { it.minutesUsed }.takeIf { (it ?: 0) > 0 } ?: 1
                            // Rows are drawn in the order the snapshot holds them; nothing here
                            // sorts or filters them.
                            for (row in rows) {
                                val isStudy = row.category == "study"
                                val barColor = if (isStudy) t20Emerald else t20Rose
                                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                        // The shield suffix is added only when the row has at
                                        // least one block, so apps never blocked show just their
                                        // emoji and name.
                                        Text(
                                            "${row.emoji} ${row.appName}${if (row.shieldBlocks > 0) " (🛡️ ${row.shieldBlocks} বার ব্লক)" else ""}",
                                            fontWeight = if (isStudy) FontWeight.ExtraBold else FontWeight.SemiBold,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                        Text(
                                            AppUsageTracker.formatMinutesBn(row.minutesUsed),
                                            color = barColor,
                                            fontWeight = FontWeight.ExtraBold,
                                            style = MaterialTheme.typography.labelLarge,
                                        )
                                    }
                                    // Each bar is the row's minutes over the largest row's
                                    // minutes, clamped to 0.03 to 1. For example, 2 minutes
                                    // against a maximum of 120 gives about 0.017 and is raised to
                                    // 0.03, so a barely used app still shows a sliver, while the
                                    // most-used app fills the bar at 1. When the list is empty, or
                                    // every row has 0 minutes, maxMins falls back to 1. That
                                    // avoids dividing by zero and leaves zero-minute rows at the
                                    // 0.03 floor.
                                    LinearProgressIndicator(
                                        progress = { (row.minutesUsed.toFloat() / maxMins).coerceIn(0.03f, 1f) },
                                        modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                                        color = barColor,
                                        trackColor = MaterialTheme.colorScheme.surfaceVariant,
                                        strokeCap = StrokeCap.Round,
                                    )
                                }
                            }

                            // The sync button appears only when there is a non-blank auth token
                            // and the device is online; otherwise the card ends after the per-app
                            // list.
                            if (prefs.authToken.isNotBlank() && isOnline) {
                                // The sync runs in the caller's scope rather than one tied to this
                                // composable. The button is disabled while syncing is true, which
                                // keeps repeated taps from starting a second sync. This function
                                // reads that flag but never writes it.
                                OutlinedButton(
                                    onClick = { scope.launch { syncFocusReportToServer(context, api, prefs, snackbarHostState, syncing) } },
                                    modifier = Modifier.fillMaxWidth(),
                                    enabled = !syncing.value,
                                    shape = RoundedCornerShape(12.dp),
                                ) {
                                    // While syncing is true, a small spinner takes the place of
                                    // the label, so the button keeps its place in the layout.
                                    if (syncing.value) {
                                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                                    } else {
                                        Text("☁️ সার্ভারে রিপোর্ট সিঙ্ক করুন", fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                }
}
