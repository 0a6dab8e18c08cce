/*
 * Renders the body of the focus shield card and routes its single button to turn the shield on or
 * off. The header reads the shared config and the nowTick clock to show either the minutes left
 * until shieldUntilMs or a count of blocked groups. While the shield is off, a row of preset chips
 * writes the chosen length into selectedDurationMin, which is passed on to turnShieldOn when the
 * button is pressed. While it is on, the button either opens the PIN dialog or turns the shield
 * off at once. All MutableState holders are owned by the caller; this code only reads and writes
 * their values.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.focus.AppUsageTracker
import xyz.syrenix.app.focus.FocusShieldConfig

/** Card body: state badge + duration presets + shield button. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.FocusShieldContent(
    gradient: List<Color>,
    isBlockingNow: Boolean,
    config: State<FocusShieldConfig>,
    context: Context,
    scope: CoroutineScope,
    nowTick: MutableState<Long>,
    selectedDurationMin: MutableState<Int>,
    pinInput: MutableState<String>,
    pinError: MutableState<String?>,
    showPinUnlockDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    hasUsageAccess: MutableState<Boolean>,
    showDisclosureDialog: MutableState<String?>,
    hasOverlayPerm: MutableState<Boolean>,
) {
    // The gradient fills the whole card body, and spacedBy(12.dp) sets the gap between the header,
    // the chip section and the button.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.linearGradient(gradient))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width the lock icon does not need, so long
            // subtitles wrap instead of pushing the icon off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    if (isBlockingNow) "🛡️ ফোকাস শিল্ড চালু আছে" else "🛡️ ফোকাস শিল্ড বন্ধ আছে",
                    color = Color.White,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = when {
                        config.value.isShieldOn && config.value.shieldUntilMs > 0L -> {
                            // Adding 59,999 before the integer division rounds the remaining
                            // minutes up, e.g. 90,000 ms left gives 2 and 300,000 ms gives 5.
                            // coerceAtLeast(0) keeps an expired deadline from going negative, so
                            // it shows 0 until the state changes.
                            val remainMin = (((config.value.shieldUntilMs - nowTick.value).coerceAtLeast(0L) + 59_999L) / 60_000L).toInt()
                            "বাকি সময়: ${AppUsageTracker.formatMinutesBn(remainMin)} • " +
                                "${config.value.blockedGroupIds.size}টি অ্যাপ লক"
                        }
                        // This branch covers blocking without a positive deadline, such as
                        // isShieldOn being false or shieldUntilMs being 0, so no countdown can be
                        // shown.
                        isBlockingNow -> "নির্বাচিত ${config.value.blockedGroupIds.size}টি ডিস্ট্র্যাকটিং অ্যাপ এখন খুলবে না"
                        else -> "চালু করলে FB, YouTube, WhatsApp, Gallery লক হবে; বন্ধ থাকলে স্ক্রিন টাইম ট্র্যাক হবে"
                    },
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                if (isBlockingNow) "🔒" else "🔓",
                fontSize = 30.sp,
            )
        }

        // Duration presets are only offered before the shield starts, because the chosen value is
        // consumed by turnShieldOn; a running shield keeps its deadline.
        if (!isBlockingNow) {
            Text(
                "কতক্ষণ ব্লক রাখবেন?",
                color = Color.White.copy(alpha = 0.9f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                FocusShieldDurationChips(selectedDurationMin)
            }
        }

        // The click lambda is rebuilt only when one of the keys changes, and it reads config.value
        // at click time, so it acts on the latest config rather than the one present when it was
        // built.
        Button(
            onClick = remember(isBlockingNow, config, context, scope) {
                {
                    if (isBlockingNow) {
                        // The PIN dialog is used only when the lock is enabled and the stored PIN
                        // is exactly 4 characters long; otherwise, for example with an empty PIN,
                        // the shield turns off without asking.
                        if (config.value.pinLockEnabled && config.value.parentPin.length == 4) {
                            // Clearing the input and the error first means the dialog never opens
                            // showing an earlier attempt or its message.
                            pinInput.value = ""
                            pinError.value = null
                            showPinUnlockDialog.value = true
                        } else {
                            turnShieldOffInternal(context, scope, snackbarHostState)
                        }
                    } else {
                        // The permission flags and the disclosure-dialog state are handed over so
                        // turnShieldOn can check or request access before it starts blocking.
                        turnShieldOn(
                            context = context,
                            scope = scope,
                            hasUsageAccess = hasUsageAccess,
                            showDisclosureDialog = showDisclosureDialog,
                            hasOverlayPerm = hasOverlayPerm,
                            selectedDurationMin = selectedDurationMin,
                            snackbarHostState = snackbarHostState,
                        )
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isBlockingNow) Color(0xFFEF4444) else Color(0xFF10B981),
                contentColor = Color.White,
            ),
        ) {
            // FocusShieldButtonLabel returns a composable, which is invoked here inside the
            // button's content.
            FocusShieldButtonLabel(isBlockingNow, config)()
        }
    }
}

/**
 * Draws one pill-shaped chip per preset and writes the tapped preset into the shared selection.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.FocusShieldDurationChips(
    selectedDurationMin: MutableState<Int>,
) {
    // A chip is highlighted only when the stored minutes equal its value exactly, so a stored
    // value that is not a preset, such as 10, leaves every chip unselected.
    listOf("1 মিনিট" to 1, "5 মিনিট" to 5, "15 মিনিট" to 15, "30 মিনিট" to 30, "1 ঘণ্টা" to 60).forEach { (label, mins) ->
        val selected = selectedDurationMin.value == mins
        // The clip comes before the background and clickable so both take the pill shape, and the
        // padding comes after clickable so the whole chip, padding included, responds to taps.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(
                    if (selected) Color.White else Color.White.copy(alpha = 0.2f),
                )
                .clickable { selectedDurationMin.value = mins }
                .padding(horizontal = 12.dp, vertical = 6.dp),
        ) {
            // Selected chips get dark text on a solid white fill; unselected chips keep white text
            // on the translucent fill.
            Text(
                label,
                color = if (selected) Color(0xFF1A237E) else Color.White,
                fontWeight = FontWeight.SemiBold,
                fontSize = 12.sp,
            )
        }
    }
}
