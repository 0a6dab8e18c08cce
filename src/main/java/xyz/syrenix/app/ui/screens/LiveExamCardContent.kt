/*
 * Renders the inner content of one live exam card from a LiveExamEntity and delegates both button
 * actions to StartExamClick and LiveExamMeritClick. The caller owns the shared state holders
 * (status message, answers map, active session, merit sheet), and this composable only passes them
 * on to those handlers. Each click callback is wrapped in remember, so recomposition reuses the
 * same handler until one of its key values changes.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.LiveExamEntity
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.LiveExamStartResponse
import xyz.syrenix.app.data.remote.MeritListResponse
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.ui.theme.t20Amber
import xyz.syrenix.app.ui.theme.t20Emerald

import kotlinx.coroutines.CoroutineScope

// Body of a single live exam card: badge, marks/duration, topic and the start / merit list buttons.
@Composable
internal fun ColumnScope.LiveExamCardContent(
    exam: LiveExamEntity,
    isToday: Boolean,
    isOnline: Boolean,
    prefs: UserPrefsState,
    onOpenLogin: () -> Unit,
    scope: CoroutineScope,
    api: T20ApiService,
    isPast: Boolean,
    statusMessage: MutableState<String>,
    sessionAnswers: SnapshotStateMap<String, String>,
    activeSession: MutableState<LiveExamStartResponse?>,
    meritSheet: MutableState<MeritListResponse?>,
) {
                Column(Modifier.padding(16.dp)) {
                    // SpaceBetween pushes the badge to the start and the marks/duration text to
                    // the end, both centred vertically.
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                        // The badge background is emerald at 16% alpha for today's exam and amber
                        // at 15% otherwise; LiveExamBadge receives isToday and the exam itself.
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = if (isToday) t20Emerald.copy(alpha = 0.16f) else t20Amber.copy(alpha = 0.15f),
                        ) { LiveExamBadge(isToday, exam) }
                        // Both numbers come straight from the entity, so marks 50 and duration 30
                        // render as "50 নম্বর • 30 মিনিট".
                        Text(
                            "${exam.marks} নম্বর • ${exam.duration} মিনিট",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(exam.topic, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(12.dp))
                    // Top alignment keeps both buttons level at their top edge even when their
                    // labels give them different heights.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // The label is computed from prefs alone, so it changes only when the user
                        // preferences change.
                        Button(
                            onClick = remember(isOnline, prefs, onOpenLogin, scope, api, exam) {
                                // A new handler is built only when isOnline, prefs, onOpenLogin,
                                // scope, api or exam changes; for example, going from offline to
                                // online rebuilds it with the new flag, and otherwise the same
                                // instance is reused.
                                StartExamClick(
                                    isOnline,
                                    prefs,
                                    onOpenLogin,
                                    scope,
                                    statusMessage,
                                    api,
                                    exam,
                                    sessionAnswers,
                                    activeSession,
                                )
                            },
                            shape = RoundedCornerShape(10.dp)
                        ) { LiveExamStartLabel(prefs) }
                        // The merit button appears only for a past exam or while online; when both
                        // isPast and isOnline are false, the start button stands alone in the row.
                        if (isPast || isOnline) OutlinedButton(
                            onClick = remember(isOnline, scope, api, exam) {
                                // This handler is keyed on fewer values than the start handler,
                                // since it takes neither prefs nor onOpenLogin.
                                LiveExamMeritClick(
                                    isOnline,
                                    scope,
                                    statusMessage,
                                    api,
                                    exam,
                                    meritSheet
                                )
                            },
                            shape = RoundedCornerShape(10.dp)
                        ) {
                            LiveExamOutlinedLabel()
                        }
                    }
                }
            }
