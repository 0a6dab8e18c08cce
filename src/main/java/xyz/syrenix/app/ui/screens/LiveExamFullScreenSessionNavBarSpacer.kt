/*
 * Keeps one shared `LazyItemScope` lambda that ends a lazy list with a gap sized by the navigation
 * bar.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object LiveExamFullScreenSessionNavBarSpacer {
  public val lambda: @Composable LazyItemScope.() -> Unit =
      @Composable LambdaSingleton@ {
          // The Spacer has no fixed size, so its height equals the bottom system inset and becomes
          // zero when that inset is zero.
          Spacer(Modifier.navigationBarsPadding())
      }
}
