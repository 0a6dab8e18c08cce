/*
 * Fills a button row with a quiz icon, a gap and a bold label that shows a loading message while
 * loadingPool is true and a start message otherwise.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.VideoChapterExamStartContent(loadingPool: MutableState<Boolean>) {
    Icon(Icons.Default.Quiz, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    // The flag is read during composition, so the label recomposes whenever
    // VideoChapterExamPoolLoader.load changes it.
    Text(
        if (loadingPool.value) "প্রশ্ন প্রস্তুত হচ্ছে..." else "🚀 পরীক্ষা শুরু করুন",
        fontWeight = FontWeight.ExtraBold,
    )
}
