/*
 * Draws one Material 3 tab per label and marks the tab at the shared selectedTab index as
 * selected, with its label in bold. Clicking a tab writes its index into the MutableIntState the
 * caller owns. Because that state is read here, the tabs redraw when the selection changes.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

internal class SubjectDetailTabs(
    private val tabs: List<String>,
    private val selectedTab: MutableIntState,
) {

    @Composable
    operator fun invoke() {
        tabs.forEachIndexed { index, label ->
            val onSelect = remember(index) { { selectedTab.intValue = index } }
            Tab(
                selected = selectedTab.intValue == index,
                onClick = onSelect,
                text = {
                    Text(
                        text = label,
                        fontWeight = if (selectedTab.intValue == index) FontWeight.Bold else FontWeight.Medium,
                    )
                },
            )
        }
    }
}
