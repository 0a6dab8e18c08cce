/*
 * Draws one class of a lazy list as a tappable card tinted by that class's badge color. The object
 * is built once with the whole class list, the coroutine scope, the sync repository and the shared
 * selection states. Each invoke gets an index and draws items[index]. A click stores the class
 * slug and display name in the shared states and then launches SelectedClassSyncAction with them,
 * the same path the all-classes card uses with its fixed slug.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Card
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
import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.sync.SyncRepository
import xyz.syrenix.app.ui.components.classAccentColor

internal class ClassCardItem(
    private val items: List<AcademicClassEntity>,
    private val coroutineScope: CoroutineScope,
    private val syncRepository: SyncRepository,
    private val selectedSlug: MutableState<String>,
    private val selectedName: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // items[index] throws IndexOutOfBoundsException for an index outside the list, so callers
        // must pass indices from the list given to the constructor.
        val item = items[index]
        // One accent color from classAccentColor drives both the dot and the border, which is
        // drawn at 28% alpha.
        val accent = classAccentColor(item.badgeColor)
        // Selecting a class card picks that class and starts the download.
        val onClick: () -> Unit =
            remember(item, coroutineScope, syncRepository) {
                {
                    // The remember is keyed on item, so a different class at this index builds a
                    // new handler that writes its own slug.
                    selectedSlug.value = item.slug
                    // The name falls back to name when bnName is null, empty or whitespace only;
                    // for example, bnName "  " yields name.
                    selectedName.value = item.bnName?.takeIf { it.isNotBlank() } ?: item.name
                    coroutineScope.launch {
                        // The slug is read back from the state just written, so at launch it
                        // equals item.slug.
                        SelectedClassSyncAction(syncRepository, selectedSlug.value, selectedName).run()
                    }
                }
            }
        Card(
            onClick = onClick,
            shape = RoundedCornerShape(16.dp),
            colors =
                CardDefaults.cardColors(
                    containerColor =
                        MaterialTheme.colorScheme.surface,
                ),
            border = BorderStroke(width = 1.dp, color = accent.copy(alpha = 0.28f)),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier =
                        Modifier
                            .size(14.dp)
                            .background(accent, CircleShape),
                )
                Spacer(Modifier.width(12.dp))
                // This uses the same fallback as the click handler, so the shown title matches the
                // name stored on selection.
                Text(
                    text = item.bnName?.takeIf { it.isNotBlank() } ?: item.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
