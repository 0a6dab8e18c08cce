package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.components.formatRelativeSyncTime

/**
 * The home's first card: the active class, today's solved count against the daily goal, the
 * streak, the mistake count (opens the mistake deck) and "sync now" while online.
 */
@Composable
internal fun HeroStreakCard(
    prefs: UserPrefsState,
    todaySolved: Int,
    isDark: Boolean,
    streakDays: Int,
    onNavigate: (String) -> Unit,
    onSyncNow: () -> Unit,
    totalMistakes: Int,
    isOnline: Boolean,
) {
    val goal = prefs.dailyGoal.coerceAtLeast(1)
    Surface(shape = RoundedCornerShape(22.dp), color = Color.Transparent) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(
                    Brush.linearGradient(
                        if (isDark) listOf(Color(0xFF1E1B4B), Color(0xFF0F172A))
                        else listOf(Color(0xFF4F46E5), Color(0xFF1E3A8A))
                    )
                )
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                prefs.activeClassName.ifBlank { "শ্রেণি নির্বাচন" },
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                HeroStat("আজ সমাধান", "$todaySolved/$goal", Modifier.weight(1f))
                HeroStat("স্ট্রিক", "🔥 $streakDays দিন", Modifier.weight(1f))
                HeroStat("ভুল", "$totalMistakes", Modifier.weight(1f)) { onNavigate("revision") }
            }
            LinearProgressIndicator(
                progress = { (todaySolved.toFloat() / goal).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFFFBBF24),
                trackColor = Color.White.copy(alpha = 0.2f)
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "শেষ সিঙ্ক: ${formatRelativeSyncTime(prefs.lastSyncEpochMs)}",
                    color = Color(0xFFBFDBFE),
                    fontSize = 11.sp,
                    modifier = Modifier.weight(1f)
                )
                if (isOnline) {
                    Button(
                        onClick = onSyncNow,
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color(0xFF1E3A8A))
                    ) { Text("এখনই সিঙ্ক", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                } else {
                    Text("অফলাইন", color = Color(0xFFFCA5A5), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun HeroStat(label: String, value: String, modifier: Modifier, onClick: (() -> Unit)? = null) {
    Surface(
        onClick = onClick ?: {},
        enabled = onClick != null,
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        color = Color.White.copy(alpha = 0.12f)
    ) {
        Column(Modifier.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(value, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black, maxLines = 1)
            Text(label, color = Color(0xFFBFDBFE), fontSize = 11.sp)
        }
    }
}

/** Invites the student to the referral route. */
@Composable
internal fun ReferralPromoCard(onNavigate: (String) -> Unit) {
    Surface(
        onClick = { onNavigate("referral") },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color(0xFFFEF3C7),
        border = BorderStroke(1.dp, Color(0xFFFBBF24))
    ) {
        Column(Modifier.padding(14.dp)) {
            Text("🎁 বন্ধুকে আমন্ত্রণ জানান", color = Color(0xFF78350F), fontSize = 15.sp, fontWeight = FontWeight.Black)
            Text("রেফারেল কোড শেয়ার করে পুরস্কার নিন", color = Color(0xFF92400E), fontSize = 12.sp)
        }
    }
}

/** The header's day/night icon: shows the theme a tap switches to. */
@Composable
internal fun DayNightToggle(isDark: Boolean) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(
            if (isDark) Icons.Default.LightMode else Icons.Default.DarkMode,
            contentDescription = if (isDark) "Light mode" else "Dark mode",
            tint = Color.White,
            modifier = Modifier.size(20.dp)
        )
    }
}

/** The header's profile circle: the user's initial when signed in, else a person icon. */
@Composable
internal fun ProfileAvatar(prefs: UserPrefsState) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val initial = prefs.userName.trim().take(1).uppercase()
        if (prefs.authToken.isNotBlank() && initial.isNotEmpty()) {
            Text(initial, color = Color(0xFF1E3A8A), fontSize = 16.sp, fontWeight = FontWeight.Black)
        } else {
            Icon(Icons.Default.Person, contentDescription = "Profile", tint = Color(0xFF1E3A8A), modifier = Modifier.size(20.dp))
        }
    }
}
