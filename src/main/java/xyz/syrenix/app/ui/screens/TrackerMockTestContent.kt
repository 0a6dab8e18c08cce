/*
 * Shows a full-width submit button for a mock test attempt, padded clear of the navigation bar.
 * Pressing it launches a coroutine in the given scope that sends the current answers and elapsed
 * seconds for response.attemptId through the service. A successful response with a body is passed
 * to beginMockResult. isSubmitting is shared state: it is true for the length of the request,
 * which disables the button and swaps its label, and it is reset on every outcome.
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerMockStartResponse
import xyz.syrenix.app.data.remote.TrackerMockSubmitRequest
import xyz.syrenix.app.data.remote.TrackerMockSubmitResponse

@Composable
private fun TrackerMockTestContent(
    scope: CoroutineScope,
    service: T20ApiService,
    response: TrackerMockStartResponse,
    beginMockResult: (TrackerMockSubmitResponse) -> Unit,
    isSubmitting: MutableState<Boolean>,
    answers: SnapshotStateMap<Int, Int>,
    timeTakenSeconds: MutableState<Int>
) {

    Box(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(14.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The lambda is remembered per scope, service, response and callback. The answers and
        // timeTakenSeconds values are read when it runs, so a press sends their latest values.
        val submit: () -> Unit = remember(
            scope,
            service,
            response,
            beginMockResult
        ) {
            {
                scope.launch {
                    isSubmitting.value = true
                    try {
                        // Keys are turned into strings for the request, so a map of {3=1} is sent
                        // as {"3"=1}.
                        val payload = TrackerMockSubmitRequest(
                            answers.mapKeys { it.key.toString() },
                            timeTakenSeconds.value
                        )
                        val res = service.submitTrackerMock(
                            response.attemptId,
                            payload
                        )
                        // A failed status or empty body is ignored, and the finally block still
                        // re-enables the button.
                        if (res.isSuccessful && res.body() != null) beginMockResult(res.body()!!)
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the generic catch below cannot swallow it
                        // and keep the cancelled coroutine running.
                        throw e
                    } catch (e: Exception) {
                        // A failed request leaves the screen as it is so the user can submit again.
                    } finally {
                        isSubmitting.value = false
                    }
                }
            }
        }

        Button(
            onClick = submit,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = !isSubmitting.value,
            shape = RoundedCornerShape(14.dp)
        ) {
            // With 3 of 10 questions answered, the idle label ends in (3/10).
            Text(
                text = if (isSubmitting.value) "মূল্যায়ন হচ্ছে..."
                else "✅ সাবমিট করুন (${answers.size}/${response.questions.size})",
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
