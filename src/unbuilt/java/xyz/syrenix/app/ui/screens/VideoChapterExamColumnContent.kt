/*
 * Shows an exam result panel: a heading chosen by `passed`, the accuracy figure, correct, wrong
 * and mark counts, a sync or feedback line, and two buttons. It reads `syncingResult` and
 * `trackerFeedback` while composing, so it redraws when they change. Of the shared state it writes
 * only `stage`, and it hands the current prediction and feedback back through `onClose`.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Rose

@Composable
internal fun ColumnScope.VideoChapterExamColumnContent(passed: Boolean, accuracy: Double, correct: Int, wrong: Int, marks: Double, total: Int, syncingResult: MutableState<Boolean>, trackerFeedback: MutableState<String?>, onClose: (`predictedScore`: Double, `feedbackText`: String?) -> Unit, stage: MutableState<String>, updatedPrediction: MutableState<Double>) {
    Column(modifier = Modifier.fillMaxWidth().padding(20.dp),
	    	horizontalAlignment = Alignment.CenterHorizontally,
	    	verticalArrangement = Arrangement.spacedBy(6.dp)) {
      Text(text = if (passed) "🎉 পাস করেছেন!" else "💪 আরেকবার চেষ্টা করুন!",
					style = MaterialTheme.typography.headlineSmall,
					color = if (passed) T20Emerald else T20Rose,
					fontWeight = FontWeight.ExtraBold)
      // `%%` prints a literal percent sign, so an accuracy of 87.46 shows as "87.5%". The decimal
      // separator follows the default locale.
      Text(text = String.format("%.1f%%", accuracy), style = MaterialTheme.typography.displaySmall,
	      	fontWeight = FontWeight.Black)
      // Marks always show two decimals, so 7.5 prints as "7.50" against a whole-number `total`.
      val s2 = String.format("%.2f", marks)
      Text(text = "সঠিক: " + correct + " • ভুল: " + wrong + " • নম্বর: " + s2 + " / " + total,
	      	style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
      // While syncing, a status line takes the place of the feedback. Feedback shows only once
      // syncing is false and the text is non-null and non-blank.
      if (syncingResult.value) {
        Text(text = "স্টাডি ট্র্যাকারে সিঙ্ক হচ্ছে...", style = MaterialTheme.typography.bodySmall)
      } else {
        val sequence = trackerFeedback.value
        if (sequence != null && sequence.isNotBlank()) {
          val s4 = trackerFeedback.value!!
          Text(text = s4, color = T20Emerald, fontWeight = FontWeight.Bold,
		          style = MaterialTheme.typography.bodySmall)
        }
      }
      Spacer(Modifier.height(6.dp))
      // Both buttons use weight 1f, so they split the row width equally after the 10.dp gap.
      Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp),
	      verticalAlignment = Alignment.Top) {
        // Sets the shared `stage` to "setup" for any composable that observes it.
        OutlinedButton(onClick = {
	        stage.value = "setup"
        }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp),
	        content = videoChapterExamButtonLabel1())
        // The values are read when the button is clicked, not when the panel is composed. The
        // feedback passed on may be null.
        Button(onClick = {
	        onClose(updatedPrediction.value,
			        trackerFeedback.value)
        }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp),
	        content = videoChapterExamButtonLabel2())
      }
    }
}
