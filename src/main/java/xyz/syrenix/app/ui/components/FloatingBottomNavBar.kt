/*
 * Draws a docked bottom navigation bar with four labelled destinations and a raised circular AI
 * button in the middle. T20FloatingBottomNavBar picks its colours once from the theme flag and
 * passes them, with each item's selection state, to DockedNavItem. A tap only reports a route
 * string through onNavigate, so the caller keeps the current route and must pass it back in for
 * the highlight to move. Both the centre label slot and the floating ring report "t20_ai". The
 * ring is placed after the Surface in the same Box, so it is drawn above the bar.
 */
package xyz.syrenix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.LibraryBooks
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.TrackChanges
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import xyz.syrenix.app.ui.theme.LocalIsDarkTheme
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20NightNav

@Composable
fun T20FloatingBottomNavBar(
    currentRoute: String,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Every tint, border and bar colour below is chosen from this one flag, so light and dark
    // styling always change together.
    val isDark = LocalIsDarkTheme.current
    val navColor = if (isDark) T20NightNav else Color.White
    val borderColor = if (isDark) Color(0xFF1E2D4A) else Color(0xFFE2E8F0)
    val activeTint = if (isDark) Color(0xFF60A5FA) else T20Indigo
    val inactiveTint = if (isDark) Color(0xFF8A9AB8) else Color(0xFF64748B)

    // The outer Box wraps the bar, so its top edge is the bar's top edge. The ring is aligned
    // TopCenter and offset by -20dp, so a 58dp ring sits 20dp above the bar and overlaps it by
    // 38dp.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Only the two top corners are rounded, so the bar meets the screen's bottom edge
        // squarely.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp, 20.dp, 0.dp, 0.dp),
            color = navColor,
            shadowElevation = if (isDark) 12.dp else 10.dp
        ) {
            // The system-bar inset is padded inside the Surface, so the bar colour continues
            // behind the system navigation bar while the items stay above it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
            ) {
                // The divider is the Column's first child, so it draws a 1dp border along the
                // bar's top edge, above the item row.
                HorizontalDivider(color = borderColor, thickness = 1.dp)
                // The centre slot has a fixed 74dp width, and the four weighted items split the
                // rest equally. For example, on a 360dp-wide screen, 360 - 8dp of horizontal
                // padding - 74 = 278dp, so each item gets 69.5dp.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp)
                        .padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Selection is an exact string match with currentRoute. A route that matches
                    // none of the five strings leaves every item unselected, including the AI
                    // label.
                    DockedNavItem(
                        label = "হোম",
                        icon = Icons.Default.Home,
                        selected = currentRoute == "home",
                        activeTint = activeTint,
                        inactiveTint = inactiveTint,
                        onClick = { onNavigate("home") },
                        modifier = Modifier.weight(1f)
                    )
                    DockedNavItem(
                        label = "লাইভ এক্সাম",
                        icon = Icons.Default.EmojiEvents,
                        selected = currentRoute == "live_exams",
                        activeTint = activeTint,
                        inactiveTint = inactiveTint,
                        onClick = { onNavigate("live_exams") },
                        modifier = Modifier.weight(1f)
                    )

                    // Centre slot holding the label; the raised AI button is drawn over it below.
                    Column(
                        modifier = Modifier
                            .width(74.dp)
                            .fillMaxHeight()
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onNavigate("t20_ai") },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Bottom
                    ) {
                        // The slot's column is bottom-arranged, so this label sits under the
                        // raised ring. The label follows the same active and inactive tints as the
                        // side items, even though it has no icon of its own.
                        Text(
                            "T20 AI",
                            modifier = Modifier.padding(bottom = 6.dp),
                            color = if (currentRoute == "t20_ai") activeTint else inactiveTint,
                            fontSize = 10.5.sp,
                            fontWeight = FontWeight.Black,
                            maxLines = 1
                        )
                    }

                    DockedNavItem(
                        label = "প্রশ্নব্যাংক",
                        icon = Icons.AutoMirrored.Filled.LibraryBooks,
                        selected = currentRoute == "question_banks",
                        activeTint = activeTint,
                        inactiveTint = inactiveTint,
                        onClick = { onNavigate("question_banks") },
                        modifier = Modifier.weight(1f)
                    )
                    DockedNavItem(
                        label = "স্টাডি ট্র্যাকার",
                        icon = Icons.Default.TrackChanges,
                        selected = currentRoute == "study_tracker",
                        activeTint = activeTint,
                        inactiveTint = inactiveTint,
                        onClick = { onNavigate("study_tracker") },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }

        // Docked centre AI ring — straddles the top edge of the bar.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-20).dp)
                .size(58.dp)
                .shadow(16.dp, CircleShape, ambientColor = T20Indigo, spotColor = T20Indigo)
                .clip(CircleShape)
                .background(
                    Brush.linearGradient(
                        listOf(
                            if (currentRoute == "t20_ai") Color(0xFF10B981) else Color(0xFF3B82F6),
                            if (currentRoute == "t20_ai") Color(0xFF2563EB) else Color(0xFF1D4ED8)
                        )
                    )
                )
                .clickable { onNavigate("t20_ai") },
            contentAlignment = Alignment.Center
        ) {
            // The 4dp padding leaves a 50dp inner disc inside the 58dp ring. Its 14% white wash
            // lightens the gradient behind the icon. The gradient itself runs green to blue when
            // "t20_ai" is current and two blues otherwise.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                // The icon is always white on the gradient, so the AI selection shows only through
                // the ring's colours and the label's tint.
                Icon(
                    Icons.Default.AutoAwesome,
                    contentDescription = "T20 AI",
                    modifier = Modifier.size(27.dp),
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Renders one side destination as an icon, a one-line label and a selection dot stacked in a
 * column that fills the Row's height. The whole column is the tap target. Its width comes from the
 * weight passed in by the caller. It holds no state of its own; selected and both tints come from
 * the bar, and it reports taps only through onClick.
 */
@Composable
private fun DockedNavItem(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    activeTint: Color,
    inactiveTint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One tint drives both the icon and the label, so they always switch colour together.
    val tint = if (selected) activeTint else inactiveTint

    // Passing indication as null turns off the press ripple. The remembered interaction source
    // keeps the same instance across recompositions.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(22.dp),
            tint = tint
        )
        // The fixed gaps keep the icon, label and dot spacing the same for every item, selected or
        // not.
        Spacer(Modifier.height(3.dp))
        // Labels are cut to one line with an ellipsis because each weighted slot can be narrow.
        // The heavier weight is a second selection cue beside the colour change.
        Text(
            text = label,
            color = tint,
            fontSize = 10.sp,
            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(Modifier.height(3.dp))
        // The dot is sized 0dp when the item is not selected, so it takes no space then. When the
        // item is selected, the centred content grows by 5dp, and the icon and label rise by
        // 2.5dp.
        Box(
            Modifier
                .size(if (selected) 5.dp else 0.dp)
                .clip(CircleShape)
                .background(activeTint)
        )
    }
}
