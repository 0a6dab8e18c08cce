/*
 * Shows a fixed heading label followed by the number of subjects in the passed list, in extra-bold
 * title style.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import xyz.syrenix.app.data.local.SubjectEntity

/** Header showing how many subjects the selected category contains. */
@Composable
internal fun SubjectCountHeader(subjectsInCategory: List<SubjectEntity>) {
    // The count is the list's size, so an empty list shows "(0)" and duplicate entries are each
    // counted.
    Text(
        "\u09ac\u09bf\u09b7\u09df\u09b8\u09ae\u09c2\u09b9 (${subjectsInCategory.size})",
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.ExtraBold,
    )
}
