/*
 * Draws the full-width submit button for the running exam session. A click hands
 * submitActiveSession the scope, services, online flag and every shared state object this class
 * receives. The caller owns those state objects, so any change made to them elsewhere shows up
 * here on the next recomposition. submittingExam decides both whether the button is enabled and
 * which label it shows. When no submission is running, sess.isRetake chooses between the two
 * remaining labels.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.LiveExamStartResponse
import xyz.syrenix.app.data.remote.T20ApiService

/**
 * Submit button for the active exam session; disabled while a submission is running.
 */
internal class SubmitButtonSection(
    private val scope: CoroutineScope,
    private val api: T20ApiService,
    private val dao: T20Dao,
    private val isOnline: Boolean,
    private val submittingExam: MutableState<Boolean>,
    private val activeSession: MutableState<LiveExamStartResponse?>,
    private val sessionAnswers: SnapshotStateMap<String, String>,
    private val snackbarHostState: SnackbarHostState,
    private val secondsLeft: MutableIntState,
    private val subView: MutableState<LiveExamSubView>,
    private val sess: LiveExamStartResponse,
) {
    @Composable
    operator fun invoke() {
        // The click lambda is rebuilt only when scope, api, dao or isOnline changes. On every
        // other recomposition the earlier instance is reused.
        val submitExamClick = remember(scope, api, dao, isOnline) {
            { submitActiveSession(scope, activeSession, submittingExam, sessionAnswers, isOnline, dao, snackbarHostState, secondsLeft, api, subView, false) }
        }
        // Reading submittingExam here and in the label means the button recomposes, and is
        // disabled, as soon as that state turns true.
        Button(
            onClick = submitExamClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            enabled = !submittingExam.value,
            shape = RoundedCornerShape(14.dp),
        ) {
            // The null content description marks the icon as decorative, so accessibility services
            // rely on the text label instead.
            Icon(Icons.Filled.Send, null)
            Spacer(Modifier.width(8.dp))
            // The submitting label wins whenever submittingExam is true, whatever sess.isRetake
            // holds.
            Text(
                if (submittingExam.value) {
                    "সাবমিট হচ্ছে..."
                } else {
                    if (sess.isRetake) "রিটেক সাবমিট ও ফলাফল দেখুন" else "ফাইনাল সাবমিশন করুন"
                },
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}
