/*
 * Keeps one shared lazy-list item lambda that adds a spacer at the bottom of the list matching the
 * navigation-bar inset.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object LiveExamFullScreenResultNavBarSpacer {
  public val lambda: @Composable LazyItemScope.() -> Unit =
      @Composable LambdaSingleton@ {
          // The height comes only from `navigationBarsPadding`, so the final list item can scroll
          // clear of the navigation bar.
          Spacer(Modifier.navigationBarsPadding())
      }
}
