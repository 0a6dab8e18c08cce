/*
 * Posts the mock attempt's answers and elapsed seconds when the button is tapped, records any
 * wrong questions locally through OfflineSyncStore, then passes the response to onFinished. The
 * shared submitting flag disables the button and swaps its label while the request runs. It is
 * cleared in finally, so every outcome re-enables the button. Unsuccessful responses or null
 * bodies end without calling onFinished.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerMockStartResponse
import xyz.syrenix.app.data.remote.TrackerMockSubmitRequest
import xyz.syrenix.app.data.remote.TrackerMockSubmitResponse
import xyz.syrenix.app.data.sync.OfflineSyncStore

/**
 * Submit button content for the tracker mock test.
 */
@Composable
fun TrackerMockStartContent(
    scope: CoroutineScope,
    api: T20ApiService,
    mockStart: TrackerMockStartResponse,
    dao: T20Dao,
    onFinished: (TrackerMockSubmitResponse) -> Unit,
    submitting: MutableState<Boolean>,
    answers: SnapshotStateMap<Int, Int>,
    elapsedSec: MutableState<Int>,
) {
    Box(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(14.dp),
    ) {
        Button(
            onClick = {
                scope.launch {
                    // Set before the request so that `enabled` below blocks a second tap during
                    // the call.
                    submitting.value = true
                    try {
                        // Converts the Int keys to strings for the request and leaves the values
                        // unchanged, so {3=1} becomes {"3"=1}.
                        val ans = answers.mapKeys { it.key.toString() }
                        val res =
                            api.submitTrackerMock(
                                mockStart.attemptId,
                                TrackerMockSubmitRequest(ans, elapsedSec.value),
                            )
                        val body = res.body()
                        if (res.isSuccessful && body != null) {
                            // Mistakes are recorded only when some answers were wrong. Recording
                            // runs before onFinished, so an exception there skips onFinished and
                            // falls into the catch below.
                            if (body.wrongQuestions.isNotEmpty()) {
                                OfflineSyncStore.recordOnlineDailyMockMistakes(
                                    dao,
                                    mockStart.taskTitle,
                                    body.wrongQuestions,
                                )
                            }
                            onFinished(body)
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the coroutine stops normally instead of
                        // being swallowed by the generic catch.
                        throw e
                    } catch (e: Exception) {
                        // A failed request also ends silently, so the user can submit again.
                    } finally {
                        submitting.value = false
                    }
                }
            },
            enabled = !submitting.value,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(14.dp),
        ) {
            // The idle label counts answered questions against the total, so 3 answers to 10
            // questions shows (3/10).
            Text(
                if (submitting.value) {
                    "মূল্যাযন হচ্ছে..."
                } else {
                    "✅ সাবমিট করুন (${answers.size}/${mockStart.questions.size})"
                },
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}
