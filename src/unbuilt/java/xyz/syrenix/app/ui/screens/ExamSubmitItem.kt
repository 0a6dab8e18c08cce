/*
 * Places a full-width submit button as an item in a lazy list, with a label counting answered
 * against total questions. A tap passes every constructor value to submitExam in one call. Among
 * these values are the state holders for stage, answers, negative mark, sync flag, prediction and
 * tracker feedback.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService

/**
 * The MutableState parameters are held as holder objects rather than current values, so submitExam
 * gets the same state objects the screen reads.
 */
private class ExamSubmitItem(
    private val context: Context,
    private val target: VideoExamLaunchTarget,
    private val scope: CoroutineScope,
    private val isOnline: Boolean,
    private val prefs: UserPrefsState,
    private val api: T20ApiService,
    private val stage: MutableState<String>,
    private val questions: MutableState<List<McqQuestionEntity>>,
    private val answers: MutableState<Map<Int, String>>,
    private val negativeMark: MutableState<Double>,
    private val syncingResult: MutableState<Boolean>,
    private val updatedPrediction: MutableState<Double>,
    private val trackerFeedback: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Only the plain values key the remember. The state holders are left out, and the lambda
        // reads them only when the button is clicked.
        Button(
            onClick = remember(context, target, scope, isOnline, prefs, api) {
                {
                    submitExam(
                        context, target, scope, stage, questions, answers, negativeMark,
                        isOnline, prefs, syncingResult, api, updatedPrediction, trackerFeedback
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(54.dp).navigationBarsPadding(),
            shape = RoundedCornerShape(14.dp)
        ) {
            Icon(Icons.Default.CheckCircle, null)
            Spacer(Modifier.width(8.dp))
            // The answered count is the number of map entries, one per question id with a chosen
            // option. For example, 7 answers out of 10 questions shows 7/10.
            Text("সাবমিট করুন (${answers.value.size}/${questions.value.size} উত্তর)", fontWeight = FontWeight.ExtraBold)
        }
    }
}
