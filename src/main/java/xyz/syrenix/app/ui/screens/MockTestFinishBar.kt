/*
 * Draws a full-width bottom bar holding one button that submits the mock test. A tap starts a
 * coroutine in the caller's scope that passes the questions, DAO, task, recorded answers,
 * prediction, zone and elapsed-time state to submitOfflineMockTest, which reports back through
 * onFinished. The button label comes from ButtonLabelContent and follows the answer count.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.TrackerMockSubmitResponse
import xyz.syrenix.app.data.remote.TrackerTaskDto

@Composable
fun MockTestFinishBar(
    scope: CoroutineScope,
    questions: List<McqQuestionEntity>,
    dao: T20Dao,
    task: TrackerTaskDto,
    onFinished: (TrackerMockSubmitResponse, Int) -> Unit,
    currentPrediction: Double,
    currentZone: String,
    answers: SnapshotStateMap<Int, String>,
    elapsedSec: MutableState<Int>
) {
    // navigationBarsPadding keeps the button clear of the system navigation bar before the extra
    // 14dp inset is added.
    Box(modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(14.dp)) {
        Button(
            onClick = {
                scope.launch {
                    submitOfflineMockTest(
                        questions = questions,
                        dao = dao,
                        task = task,
                        answers = answers,
                        onFinished = onFinished,
                        currentPrediction = currentPrediction,
                        currentZone = currentZone,
                        elapsedSec = elapsedSec
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(14.dp)
        ) { ButtonLabelContent(answers, questions) }
    }
}
