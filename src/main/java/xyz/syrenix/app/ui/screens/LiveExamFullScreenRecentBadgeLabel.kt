/*
 * Keeps one shared composable that draws a small, bold, white "Recent Exam" text label.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object LiveExamFullScreenRecentBadgeLabel {
  public val lambda: @Composable () -> Unit = @Composable LambdaSingleton@ {
      // The text is white, so it is only visible on a darker background supplied by the
      // surrounding container. The 7 dp horizontal and 2 dp vertical padding give it a compact,
      // pill-like shape.
      Text(
          text = "Recent Exam",
          modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
          color = Color.White,
          fontSize = 10.sp,
          fontWeight = FontWeight.Bold
      )
  }
}
