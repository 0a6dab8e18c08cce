/*
 * Keeps one shared row-scoped composable that shows a single bold 12 sp Bengali text label.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object LiveExamFullScreenMeritButtonLabel {
  public val lambda: @Composable RowScope.() -> Unit = @Composable LambdaSingleton@ {
      // Uses the same font size and weight as the other row labels, so buttons built from them
      // look alike.
      Text(text = "মেধাতালিকা", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }
}
