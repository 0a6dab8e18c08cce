/*
 * Draws the section where a user enters a friend's referral code and applies it. The text field
 * and the button share the caller's state holders. Each recomposition decides whether the button
 * is enabled from isOnline, the applying flag and the current input. A click launches
 * ReferralApplyAction in the given scope and passes it the same holders, so that action can update
 * the flag, the input and the summary that this UI then reads back.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.remote.ReferralSummaryResponse
import xyz.syrenix.app.data.remote.T20ApiService

/**
 * isOnline is a plain Boolean fixed when the object is built, so a change in connectivity only
 * shows up in a new instance. The MutableState holders belong to the caller and are shared with
 * each launched action.
 */
class ReferralApplyColumnContent(
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val api: T20ApiService,
    private val friendCodeInput: MutableState<String>,
    private val applying: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val summary: MutableState<ReferralSummaryResponse?>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("বন্ধুর রেফারেল কোড ব্যবহার করুন", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    value = friendCodeInput.value,
                    onValueChange = { friendCodeInput.value = it.uppercase() },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("বন্ধুর কোড") },
                    singleLine = true,
                )
                // A code made only of spaces counts as blank, so the button stays disabled until a
                // non-space character is entered or while applying is true.
                val canApply = isOnline && !applying.value && friendCodeInput.value.isNotBlank()
                // Keyed only on scope and api; the state holders are passed to ReferralApplyAction,
                // which reads their current values when the click launches.
                val onApply = remember(scope, api) {
                    {
                        scope.launch {
                            // A new action is built on each click, so it reads whatever values the
                            // holders have at that moment.
                            ReferralApplyAction(
                                api = api,
                                snackbarHostState = snackbarHostState,
                                applying = applying,
                                friendCodeInput = friendCodeInput,
                                summary = summary,
                            ).run()
                        }
                        // Without this Unit the lambda would return the Job from launch and would
                        // not match the () -> Unit type that onClick expects.
                        Unit
                    }
                }
                val btnShape = RoundedCornerShape(12.dp)
                Button(
                    onClick = onApply,
                    enabled = canApply,
                    shape = btnShape,
                ) {
                    // The label reads the same applying holder, so it changes as soon as that flag
                    // flips.
                    with(ReferralApplyButtonLabel(applying = applying)) { Label() }
                }
            }
        }
    }

}
