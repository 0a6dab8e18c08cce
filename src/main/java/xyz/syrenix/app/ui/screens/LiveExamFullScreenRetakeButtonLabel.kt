/*
 * Keeps one shared row-scoped composable for a retake control: a small refresh icon, a 4 dp gap
 * and a bold "Retake" label. The `RowScope` receiver places these three children side by side, in
 * that order.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object LiveExamFullScreenRetakeButtonLabel {
  public val lambda: @Composable RowScope.() -> Unit = @Composable LambdaSingleton@ {
      // The content description is null so screen readers skip the icon, because the text beside
      // it already names the action.
      Icon(
          imageVector = Icons.Default.Refresh,
          contentDescription = null,
          modifier = Modifier.size(15.dp)
      )
      // Keeps a fixed 4 dp space between the 15 dp icon and the label.
      Spacer(Modifier.width(4.dp))
      Text(text = "রিটেক (Retake)", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }
}
