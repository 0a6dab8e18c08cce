/*
 * Draws a referral code, fixed when the label is built, as one padded, heavy, indigo line of text
 * each time the instance is invoked from a composable.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.ui.theme.T20Indigo

internal class ReferralCodeLabel(private val code: String) {
    @Composable
    operator fun invoke() {
        // Adds 3sp between characters on top of the 26sp font's normal spacing.
        Text(
            text = code,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 10.dp),
            color = T20Indigo,
            fontSize = 26.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 3.sp
        )
    }
}
