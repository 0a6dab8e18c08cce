/*
 * Draws one outlined card in a lazy list that stands for all classes at once. The class is a
 * callable holder: it keeps a coroutine scope, the sync repository and two shared MutableState
 * objects for the chosen slug and display name. Its invoke composable draws the card between two
 * spacers. A click first writes the fixed slug "all" and a fixed label into the shared states,
 * then launches SelectedClassSyncAction with the slug it just wrote, so any composable reading
 * those states sees the new selection at once.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.sync.SyncRepository

internal class AllClassesCardItem(
    private val scope: CoroutineScope,
    private val repository: SyncRepository,
    private val selectedSlug: MutableState<String>,
    private val selectedName: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The 4 dp spacer above and the 20 dp spacer below sit outside the card, so this item
        // takes more height than the card alone.
        Spacer(Modifier.height(4.dp))
        // Selecting this card picks every class and starts the download.
        val onClick: () -> Unit =
            remember(scope, repository) {
                {
                    // The states are set before the launch, so the action reads "all" back from
                    // selectedSlug.value.
                    selectedSlug.value = "all"
                    selectedName.value = "সব শ্রেণি (৫ম – ভর্তি)"
                    scope.launch {
                        // selectedName is passed as the state holder rather than its string, so
                        // the action works on the same shared state.
                        SelectedClassSyncAction(repository, selectedSlug.value, selectedName).run()
                    }
                }
            }
        // The border is the primary color at 50% alpha and the dot inside is full primary, so this
        // card takes the theme color rather than a per-class accent.
        OutlinedCard(
            onClick = onClick,
            shape = RoundedCornerShape(16.dp),
            border =
                BorderStroke(
                    1.5.dp,
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
                ),
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier =
                        Modifier
                            .size(14.dp)
                            .background(
                                MaterialTheme.colorScheme.primary,
                                CircleShape,
                            ),
                )
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives this column all the width left after the 14 dp dot and 12 dp
                // gap, so long text wraps inside the 16 dp padding.
                Column(modifier = Modifier.weight(1f)) {
                    // The title is the same string written to selectedName on click, so the card
                    // text and the stored name match.
                    Text(
                        text = "সব শ্রেণি (৫ম – ভর্তি)",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = "এই অ্যাপের সব শ্রেণির MCQ এক সাথে",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        Spacer(Modifier.height(20.dp))
    }
}
