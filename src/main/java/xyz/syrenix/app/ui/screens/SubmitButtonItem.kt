/*
 * Shows a full-width, 54dp-tall submit button as an item in a lazy list, and a tap passes the
 * exam's shared states, services and settings to submitExam. The class has no logic of its own and
 * forwards its constructor values unchanged. The MutableState objects it passes on, such as stage,
 * questions, answers and the result states, are the same objects the rest of the screen holds. The
 * button's content comes from SubmitButtonIconText, built on the same answers and questions
 * states.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService

internal class SubmitButtonItem(
    private val scope: CoroutineScope,
    private val dao: T20Dao,
    private val target: VideoExamLaunchTarget,
    private val context: Context,
    private val isOnline: Boolean,
    private val prefs: UserPrefsState,
    private val api: T20ApiService,
    private val stage: MutableState<String>,
    private val questions: MutableState<List<McqQuestionEntity>>,
    private val answers: MutableState<Map<Int, String>>,
    private val negativeMark: MutableState<Double>,
    private val syncingResult: MutableState<Boolean>,
    private val updatedPrediction: MutableState<Double?>,
    private val trackerFeedback: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val shape = RoundedCornerShape(14.dp)
        val modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .navigationBarsPadding()
        // isOnline is a plain Boolean captured when this item was built, not a state, so a tap
        // passes the value from that composition. syncingResult is passed as the syncing argument,
        // and trackerFeedback as feedbackMessage.
        Button(
            shape = shape,
            modifier = modifier,
            onClick = {
                submitExam(
                    scope = scope,
                    dao = dao,
                    target = target,
                    context = context,
                    questions = questions,
                    answers = answers,
                    negativeMark = negativeMark,
                    isOnline = isOnline,
                    api = api,
                    prefs = prefs,
                    stage = stage,
                    syncing = syncingResult,
                    updatedPrediction = updatedPrediction,
                    feedbackMessage = trackerFeedback
                )
            },
            content = {
                with(SubmitButtonIconText(answers, questions)) { invoke() }
            }
        )
    }
}
