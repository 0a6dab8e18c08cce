/*
 * Draws the two parts of an exam result screen: a summary card with pass/fail, accuracy and score,
 * and a review card for each question. The summary card writes to only one state holder, setting
 * stage to "setup" on reset. Its close button passes the current prediction and tracker message to
 * onClose. Each review card finds the learner's choice in the shared answers map by question id,
 * then compares it with the correct answer after both go through
 * OfflineSyncStore.normalizeOptionKey.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.theme.t20Emerald
import xyz.syrenix.app.ui.theme.t20Rose

// Final-result card: pass/fail headline, accuracy, score summary, tracker sync status and the
// retry / close actions. State holders are read through their handles so clicks see current values.
@Composable
internal fun ExamResultCard(passed: Boolean, accuracy: Double, correct: Int, wrong: Int, marks: Double, total: Int, syncingResult: MutableState<Boolean>, trackerFeedback: MutableState<String?>, onClose: (Double?, String?) -> Unit, stage: MutableState<String>, updatedPrediction: MutableState<Double?>) {
    val passColor: Color = if (passed) t20Emerald else t20Rose
    Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = passColor.copy(alpha = if (passed) 0.12f else 0.1f)), border = BorderStroke(1.5.dp, if (passed) t20Emerald else t20Rose)) {
        Column(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(if (passed) "🎉 পাস করেছেন!" else "💪 আরেকবার চেষ্টা করুন!", color = if (passed) t20Emerald else t20Rose, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            // Accuracy is printed as given, not multiplied by 100, so 87.456 shows as "87.5%".
            Text("%.1f%%".format(accuracy), fontWeight = FontWeight.Black, style = MaterialTheme.typography.displaySmall)
            // Marks keep two decimals while total is an integer, e.g. "8.50 / 10".
            Text("সঠিক: $correct • ভুল: $wrong • নম্বর: ${"%.2f".format(marks)} / $total", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            // The syncing notice takes precedence, and the feedback appears only when it is not
            // blank. The isNullOrBlank check on the same branch is what keeps the !! from
            // throwing.
            if (syncingResult.value) Text("স্টাডি ট্র্যাকারে সিঙ্ক হচ্ছে...", style = MaterialTheme.typography.bodySmall) else if (!trackerFeedback.value.isNullOrBlank()) Text(trackerFeedback.value!!, color = t20Emerald, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(6.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                val shape: RoundedCornerShape = RoundedCornerShape(12.dp)
                // Reset only switches the stage back to setup and does not call onClose.
                OutlinedButton(onClick = { stage.value = "setup" }, modifier = Modifier.weight(1f), shape = shape) {
                    Text("Reset fresh")
                }
                // Both values are read when the button is clicked, not when the card is composed,
                // so a prediction that arrives after the last recomposition is still passed on.
                Button(onClick = { onClose(updatedPrediction.value, trackerFeedback.value) }, modifier = Modifier.weight(1f), shape = shape) {
                    Text("ফেরত যাই")
                }
            }
        }
    }
}

/**
 * Review card for one question, bordered green when the stored answer matches the correct one and
 * red otherwise, including when no answer was given.
 */
@Composable
internal fun VideoChapterExamItem(
    item: McqQuestionEntity,
    index: Int,
    answers: MutableState<Map<Int, String>>
) {
    // A missing id reads as unanswered.
    val selected = answers.value[item.id]
    
    // Compare answers by their normalized option keys
    val normalizedSelected = OfflineSyncStore.normalizeOptionKey(selected)
    val normalizedCorrect = OfflineSyncStore.normalizeOptionKey(item.correctAnswer)
    
    // The null check keeps an unanswered question from counting as correct when the correct answer
    // also normalizes to null.
    val isCorrect = normalizedSelected != null && normalizedSelected == normalizedCorrect

    Card(
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, if (isCorrect) {
            t20Emerald.copy(alpha = 0.4f)
        } else t20Rose.copy(alpha = 0.35f))
    ) {
        val options = listOf(item.answer1, item.answer2, item.answer3, item.answer4)
        // Keys are 1-based option numbers, so "2" maps to answer2. A non-numeric key or one
        // outside 1 to 4, such as "0" or "5", gives null.
        fun optionText(key: String?) = key?.toIntOrNull()?.let { options.getOrNull(it - 1) }
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("প্রশ্ন ${index + 1}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            RichContentView(html = item.question.orEmpty(), fontSize = 14f)
            Text(
                "আপনার উত্তর: " + (optionText(normalizedSelected) ?: "দেওয়া হয়নি"),
                color = if (isCorrect) t20Emerald else t20Rose,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodySmall,
            )
            if (!isCorrect) {
                // If the correct key maps to no option, the label is shown with empty text.
                Text("সঠিক উত্তর: " + optionText(normalizedCorrect).orEmpty(), color = t20Emerald, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
            }
            // The explanation is rendered only when it is present and not blank.
            item.explanation?.takeIf { it.isNotBlank() }?.let { RichContentView(html = it, fontSize = 13f) }
        }
    }
}
