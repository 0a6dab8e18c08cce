/*
 * Renders the Focus Shield panel inside a card: a status header whose subtitle comes from the
 * shield config and the current tick, duration chips while the shield is off, and a full-width
 * toggle button. All mutable holders belong to the caller. The section writes the PIN fields and
 * dialog flag itself and passes the rest on to turnShieldOn or turnShieldOffInternal.
 * isBlockingNow is a plain Boolean captured at construction, so the panel only switches between
 * its on and off layouts when the caller builds a new section.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.focus.AppUsageTracker
import xyz.syrenix.app.focus.FocusShieldConfig

/**
 * Focus Shield section inside the screen-time card: shows the shield status,
 * lets the user pick a block duration while the shield is off, and toggles it.
 */
internal class FocusShieldScreenSection(
    private val gradient: List<Color>,
    private val isBlockingNow: Boolean,
    private val config: State<FocusShieldConfig>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val nowTick: MutableState<Long>,
    private val selectedDurationMin: MutableState<Int>,
    private val pinInput: MutableState<String>,
    private val pinError: MutableState<String?>,
    private val showPinUnlockDialog: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val hasUsageAccess: MutableState<Boolean>,
    private val showDisclosureDialog: MutableState<String?>,
    private val hasOverlayPerm: MutableState<Boolean>
) {
    /**
     * Called with the enclosing card's ColumnScope, so the panel composes as a child of that
     * card's column.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        with(cardScope) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.linearGradient(gradient))
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets the text column take whatever width the lock icon leaves, so
                    // long subtitles wrap instead of pushing the icon off the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            if (isBlockingNow) "🛡️ ফোকাস শিল্ড চালু আছে" else "🛡️ ফোকাস শিল্ড বন্ধ আছে",
                            color = Color.White,
                            fontWeight = FontWeight.ExtraBold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        val sub =
                            when {
                                // Only a timed shield, on with a positive end time, gets a
                                // countdown. Because nowTick is read during composition, each
                                // change to it recomposes this text.
                                config.value.isShieldOn && config.value.shieldUntilMs > 0 -> {
                                    // Clamped at zero so a tick arriving after the end time never
                                    // gives a negative remainder.
                                    val rem = (config.value.shieldUntilMs - nowTick.value).coerceAtLeast(0L)
                                    // Integer division plus one makes the display round up. For
                                    // example, 90,000 ms gives 1 + 1 = 2 minutes, 59,999 ms gives
                                    // 0 + 1 = 1, and a clamped 0 still shows 1 minute.
                                    val remMins = (rem / 60000L).toInt() + 1
                                    "বাকি সময়: ${AppUsageTracker.formatMinutesBn(remMins)} • " +
                                            "${config.value.blockedGroupIds.size}টি অ্যাপ লক"
                                }
                                // Reached when blocking is active but the config has no positive
                                // end time, so only the blocked group count is shown.
                                isBlockingNow ->
                                    "নির্বাচিত ${config.value.blockedGroupIds.size}টি ডিস্ট্র্যাকটিং অ্যাপ এখন খুলবে না"
                                else ->
                                    "চালু করলে FB, YouTube, WhatsApp, Gallery লক হবে; বন্ধ থাকলে স্ক্রিন টাইম ট্র্যাক হবে"
                            }
                        Text(sub, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
                    }
                    Text(if (isBlockingNow) "🔒" else "🔓", fontSize = 30.sp)
                }

                // Duration chips appear only while the shield is off. They write into
                // selectedDurationMin, which turnShieldOn later receives.
                if (!isBlockingNow) {
                    Text(
                        "কতক্ষণ ব্লক রাখবেন?",
                        color = Color.White.copy(alpha = 0.9f),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) { FocusShieldDurationChips(selectedDurationMin) }
                }

                // Toggle button — ON: start directly; OFF: ask for the parent PIN if one is set.
                Button(
                    onClick = {
                        when {
                            // Turning off is gated by the parent PIN only when PIN lock is enabled
                            // and the stored PIN is exactly four characters long. Any other PIN
                            // length falls through to an immediate turn-off.
                            isBlockingNow -> {
                                if (config.value.pinLockEnabled && config.value.parentPin.length == 4) {
                                    // Input and error are cleared before the dialog opens, so text
                                    // or an error from an earlier attempt never shows in a new
                                    // one.
                                    pinInput.value = ""
                                    pinError.value = null
                                    showPinUnlockDialog.value = true
                                } else {
                                    // With no usable PIN, the shield is switched off at once, and
                                    // the result is reported through the snackbar host.
                                    turnShieldOffInternal(context, scope, snackbarHostState)
                                }
                            }
                            else -> turnShieldOn(context, scope, hasUsageAccess, showDisclosureDialog, hasOverlayPerm, selectedDurationMin, snackbarHostState)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = true, shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(if (isBlockingNow) 0xFFEF4444 else 0xFF10B981),
                        contentColor = Color.White
                    )
                ) {
                    // Builds the label helper from the same blocking flag and config, then invokes
                    // it at once, so the button's content follows the same state as the header.
                    FocusShieldButtonLabel(isBlockingNow, config)()
                }
            }
        }
    }
}
