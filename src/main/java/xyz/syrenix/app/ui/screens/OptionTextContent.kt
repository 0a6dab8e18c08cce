/*
 * Renders one answer option as its letter, a closing parenthesis and the option text, bold when
 * that option is selected.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun OptionTextContent(
    letter: String,
    cleanOpt: String,
    selected: Boolean
) {
    // With letter A and option text Paris, this shows "A)  Paris", with two spaces after the
    // parenthesis.
    Text("$letter)  $cleanOpt", modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, style = MaterialTheme.typography.bodyMedium)
}
