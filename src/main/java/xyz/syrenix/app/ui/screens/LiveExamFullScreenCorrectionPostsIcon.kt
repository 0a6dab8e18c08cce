/*
 * Keeps one shared composable that draws a campaign-style icon tinted with the theme's amber
 * colour.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import xyz.syrenix.app.ui.theme.T20Amber

internal object LiveExamFullScreenCorrectionPostsIcon {
  public val lambda: @Composable () -> Unit = @Composable LambdaSingleton@ {
      // Because a contentDescription is set, accessibility services announce this icon, which
      // suits its use as a standalone icon, for example inside a button.
      Icon(
          imageVector = Icons.Default.Campaign,
          contentDescription = "সংশোধনী পোস্ট",
          tint = T20Amber
      )
  }
}
