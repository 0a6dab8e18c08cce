/*
 * Keeps one shared row-scoped composable whose only child is a bold, 12 sp "Results" label.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object LiveExamFullScreenResultsButtonLabel {
  public val lambda: @Composable RowScope.() -> Unit = @Composable LambdaSingleton@ {
      // The `RowScope` receiver lets this lambda be used as a button's content slot or inside any
      // Row.
      Text(text = "ফলাফল (Results)", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }
}
