/*
 * Renders a row of four equal-width pill buttons for choosing a time period, and fills the pill
 * whose key equals selectedPeriod in amber. Tapping a pill only reports its key through
 * onSelectPeriod. The selector keeps no state of its own, so the caller must pass the new key back
 * in as selectedPeriod for the highlight to move.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape

internal class PeriodSelector(
    private val selectedPeriod: String,
    private val onSelectPeriod: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
                    // The first of each pair is the key that is compared and reported, and the
                    // second is the label shown. If selectedPeriod matches no key, no pill is
                    // highlighted.
                    val periods = listOf("daily" to "Today", "weekly" to "Week", "monthly" to "Month", "last_month" to "Last")
                    Row(
                        modifier = Modifier.padding(4.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        periods.forEach { (key, label) ->
                            val selected = selectedPeriod == key
                            // weight(1f) gives each of the four pills an equal share of the width
                            // left after the 4.dp gaps.
                            Surface(
                                onClick = { onSelectPeriod(key) },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(10.dp),
                                color = if (selected) Color(0xFFFBBF24) else Color.Transparent
                            ) {
                                // Selected pills get dark text on the amber fill, and the others
                                // get light text on a transparent background.
                                Text(
                                    label,
                                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 7.dp),
                                    color = if (selected) Color(0xFF0F172A) else Color(0xFFCBD5E1),
                                    fontSize = 11.5.sp,
                                    fontWeight = FontWeight.Black,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
    }
}
