/*
 * Draws one multiple-choice question card and keeps no state of its own. The selected answer, the
 * submission flag and the bookmark flag all come from the caller, and taps are only reported back
 * through onAnswerSelected and onToggleBookmark, so nothing changes on screen until the caller
 * passes in new values. Each option gets one tint, worked out from whether it was picked, whether
 * it is the correct key and whether answers are revealed. That single tint sets the option's fill,
 * border and letter colour together.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.theme.T20Amber
import xyz.syrenix.app.ui.theme.T20Emerald
import xyz.syrenix.app.ui.theme.T20Indigo
import xyz.syrenix.app.ui.theme.T20Rose

/**
 * Only keys "1" to "4" have a letter here. Any other key has no entry, so the option shows the raw
 * key instead.
 */
private val optionLetters = mapOf("1" to "ক", "2" to "খ", "3" to "গ", "4" to "ঘ")

/**
 * One numbered MCQ. options pairs each answer key ("1" to "4") with its HTML; blank options are
 * skipped. Until isSubmitted a tap picks an option; after it the options are locked. showCorrect
 * (by default isSubmitted) marks the correct key green and a wrong pick red, and shows the
 * explanation. The bookmark button appears only when onToggleBookmark is given.
 */
@Composable
fun McqCardItem(
    index: Int,
    question: String,
    options: List<Pair<String, String>>,
    correctAnswer: String = "",
    explanation: String?,
    selectedAnswer: String?,
    isSubmitted: Boolean,
    bookmarked: Boolean = false,
    onAnswerSelected: (String) -> Unit,
    onToggleBookmark: (() -> Unit)? = null,
    diagramUrl: String? = null,
    showCorrect: Boolean = isSubmitted,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the label take the spare width, which pushes the bookmark button
                // to the right end.
                Text(
                    "প্রশ্ন $index",
                    modifier = Modifier.weight(1f),
                    color = T20Indigo,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
                // With no callback the button is left out entirely, and the label fills the row.
                if (onToggleBookmark != null) {
                    IconButton(onClick = onToggleBookmark) {
                        // The icon and its content description both switch with bookmarked.
                        Icon(
                            if (bookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                            contentDescription = if (bookmarked) "বুকমার্ক সরান" else "বুকমার্ক করুন",
                            tint = T20Amber
                        )
                    }
                }
            }
            RichContentView(question, fontSize = 15f)
            // isNullOrBlank skips both null and whitespace-only URLs, so no empty image area is
            // drawn.
            if (!diagramUrl.isNullOrBlank()) {
                // Height is capped at 240 dp, and ContentScale.Fit scales the whole diagram down
                // to fit inside that without cropping it.
                AsyncImage(
                    model = diagramUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp).clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Fit
                )
            }
            // A blank option returns only from its own iteration, so the options after it are
            // still drawn.
            options.forEach { (key, text) ->
                if (text.isBlank()) return@forEach
                val picked = selectedAnswer == key
                // Only correctAnswer is trimmed, not the key. For example, a correctAnswer of " 2
                // " still matches key "2".
                val correct = showCorrect && key == correctAnswer.trim()
                // The order of the cases matters. Correct is checked first, so a picked correct
                // answer turns green rather than red. Example: with answers shown, pick "3" and
                // correct "2" make option 2 green, option 3 red and the others untinted.
                val tint = when {
                    correct -> T20Emerald
                    showCorrect && picked -> T20Rose
                    // Before answers are revealed, a pick is only highlighted in indigo.
                    picked -> T20Indigo
                    else -> null
                }
                // The same tint gives a 14% fill and a 1.2 dp border. An untinted option gets a
                // faint surfaceVariant fill and a transparent border. Taps are disabled by
                // isSubmitted alone, not by showCorrect.
                Surface(
                    onClick = { onAnswerSelected(key) },
                    enabled = !isSubmitted,
                    shape = RoundedCornerShape(12.dp),
                    color = tint?.copy(alpha = 0.14f) ?: MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
                    border = BorderStroke(1.2.dp, tint ?: Color.Transparent),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The letter's colour follows the tint and falls back to indigo.
                        Text(
                            "${optionLetters[key] ?: key}.",
                            modifier = Modifier.padding(end = 8.dp),
                            color = tint ?: T20Indigo,
                            fontWeight = FontWeight.ExtraBold
                        )
                        // weight(1f) gives the option text the remaining width beside the letter.
                        RichContentView(text, fontSize = 14f, modifier = Modifier.weight(1f))
                    }
                }
            }
            // The explanation stays hidden until answers are revealed, and a null or blank
            // explanation draws no box.
            if (showCorrect && !explanation.isNullOrBlank()) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = T20Emerald.copy(alpha = 0.08f),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("ব্যাখ্যা", color = T20Emerald, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                        // The isNullOrBlank check above smart-casts explanation to a non-null
                        // String here.
                        RichContentView(explanation, fontSize = 13f)
                    }
                }
            }
        }
    }
}
