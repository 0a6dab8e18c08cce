/*
 * Lays out two buttons of equal width side by side. The first opens a fixed web page through an
 * ACTION_VIEW intent, and the second switches the caller's live-exam sub-view to Corrections. The
 * row never reads subView and only writes to it, so the caller that owns that state decides what
 * recomposes.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.ui.theme.T20Amber

@Composable
fun OmrSheetButtonsRow(subView: MutableState<LiveExamSubView>, context: Context) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both buttons use weight(1f), so they split the row's width evenly after the 10 dp gap;
        // in a 330 dp row, for example, each button is 160 dp wide.
        OutlinedButton(
            onClick = {
                try {
                    // startActivity throws when no installed app can handle the VIEW intent, and
                    // the catch swallows any Throwable, so the tap does nothing instead of
                    // crashing and shows the user no message.
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://exam-portal.example/omr-sheets")
                        )
                    )
                } catch (e: Throwable) {
                    // No app available to open the link; ignore
                }
            },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            content = { Text("OMR শিট") }
        )
        // Setting subView.value is the only navigation here: composables that read this
        // MutableState recompose and show the Corrections view, and this code adds no back-stack
        // entry.
        FilledTonalButton(
            onClick = {
                subView.value = LiveExamSubView.Corrections
            },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = T20Amber.copy(alpha = 0.16f),
                contentColor = Color(0xFF92400E)
            ),
            content = { Text("সংশোধন") }
        )
    }
}
