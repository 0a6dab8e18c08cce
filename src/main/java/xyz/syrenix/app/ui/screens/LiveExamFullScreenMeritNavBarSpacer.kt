/*
 * Keeps one shared `LazyItemScope` lambda that pads the end of a list by the system navigation-bar
 * inset.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object LiveExamFullScreenMeritNavBarSpacer {
  public val lambda: @Composable LazyItemScope.() -> Unit =
      @Composable LambdaSingleton@ {
          // The Spacer is otherwise empty, so it takes up exactly the inset and nothing more, and
          // it is zero on devices without one.
          Spacer(Modifier.navigationBarsPadding())
      }
}
