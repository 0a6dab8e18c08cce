/*
 * Keeps one shared lazy-list item lambda that draws only empty space as tall as the navigation-bar
 * inset.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object LiveExamFullScreenHubNavBarSpacer {
  public val lambda: @Composable LazyItemScope.() -> Unit =
      @Composable LambdaSingleton@ {
          // With no explicit size, the Spacer's size comes entirely from the inset padding, so it
          // collapses to zero when there is no inset.
          Spacer(Modifier.navigationBarsPadding())
      }
}
