package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.OfflineSummaryCounts
import xyz.syrenix.app.data.local.ThemeMode
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.components.T20FilterRow
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.components.formatRelativeSyncTime

// The settings screen: a top bar, then a scrollable column of cards
// for the theme, the font scale, the daily goal and the offline storage summary.
@Composable
fun SettingsScreen(
    prefs: UserPrefs,
    prefsState: UserPrefsState,
    summary: OfflineSummaryCounts,
    onOpenDrawer: () -> Unit,
    onOpenManageClasses: () -> Unit,
) {
    // The preference setters run in coroutines from this scope, which is cancelled when the screen
    // leaves composition.
    val ctx = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar("থিম ও সেটিংস", "পড়ার সুবিধা ও ডেইলি গোল", onOpenDrawer)
        // Scroll comes before padding, so the 16.dp and the navigation bar inset scroll with the
        // cards instead of staying fixed at the edges.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Card(shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text("থিম", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(8.dp))
                    // The chips follow ThemeMode's declaration order.
                    T20FilterRow(
                        options = ThemeMode.entries.toList(),
                        selected = prefsState.themeMode,
                        label = { themeModeLabel(it) },
                        onSelect = { ctx.launch { prefs.setThemeMode(it) } },
                    )
                }
            }
            Card(shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text("ফন্ট সাইজ: ${(prefsState.fontScale * 100).toInt()}%", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    // The thumb follows prefsState, so it moves only after each launched write
                    // flows back into the state. Every drag step launches its own write. The label
                    // truncates, so 1.1f shows 110% and the range shows as 85%–135%.
                    Slider(
                        value = prefsState.fontScale,
                        onValueChange = { v -> ctx.launch { prefs.setFontScale(v) } },
                        valueRange = 0.85f..1.35f,
                    )
                }
            }
            Card(shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text("দৈনিক MCQ টার্গেট: ${prefsState.dailyGoal}টি প্রশ্ন", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    // The slider has no steps, so v.toInt() truncates each drag position, e.g.
                    // 42.7f is stored as 42, giving whole goals from 10 to 150.
                    Slider(
                        value = prefsState.dailyGoal.toFloat(),
                        onValueChange = { v -> ctx.launch { prefs.setDailyGoal(v.toInt()) } },
                        valueRange = 10f..150f,
                    )
                }
            }
            Card(shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text("অফলাইন স্টোরেজ সারাংশ", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(6.dp))
                    // Every count comes from the summary passed in. Only the sync time is read
                    // from prefsState.
                    Text(
                        "• MCQ প্রশ্ন: ${summary.mcqs}টি\n• প্রশ্নব্যাংক: ${summary.questionBanks}টি (${summary.qbQuestions} প্রশ্ন)\n• অধ্যায় নোটস: ${summary.notes}টি\n• মডেল টেস্ট: ${summary.modelTests}টি\n• সর্বশেষ সিঙ্ক: ${formatRelativeSyncTime(prefsState.lastSyncEpochMs)}",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = onOpenManageClasses, shape = RoundedCornerShape(10.dp)) { Text("ক্লাস ফোল্ডার ম্যানেজ") }
                }
            }
        }
    }
}
