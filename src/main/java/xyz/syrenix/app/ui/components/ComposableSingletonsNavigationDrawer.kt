package xyz.syrenix.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

// Non-capturing composable lambdas of the navigation drawer, created once and shared.
object ComposableSingletonsNavigationDrawerKt {
    /**
     * Key and tracked flag are fixed per lambda; the key must stay distinct from other composable
     * lambda keys, and the cast restores the Unit-returning composable type.
     */
    @Suppress("UNCHECKED_CAST")
    internal var siteDomainLabel: (Composer, Int) -> Unit = composableLambdaInstance(
        -1408164539, // key
        false, // tracked
        @Composable {
            Text("quizapp.example", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        }
    ) as (Composer, Int) -> Unit

    /**
     * Same pattern as siteDomainLabel with its own distinct key; shared instance because the lambda
     * captures no state.
     */
    @Suppress("UNCHECKED_CAST")
    internal var classPickerTitle: (Composer, Int) -> Unit = composableLambdaInstance(
        -323108039, // key
        false, // tracked
        @Composable {
            Text(text = "কোন শ্রেণী?", fontWeight = FontWeight.Bold)
        }
    ) as (Composer, Int) -> Unit
}
